// Stand-in for the maker's messaging library: routing key of the platform's statistics service.
package fr.aquasys.rabbitmq.api.constant

object ApplicationStatisticRouting {
  val STATISTIC_CREATE = "application.statistic_create"
}
