// Stand-in for the maker's messaging library: event types of the statistics messages.
package fr.aquasys.rabbitmq.api.application.constants

object StatisticEventTypeConstants {
  val STATION = "STATION"
}
