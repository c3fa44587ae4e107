// Stand-in for the maker's messaging library: modules named in the statistics messages.
package fr.aquasys.rabbitmq.api.application.constants

object StatisticModuleConstants {
  val QUALTIY = "QUALITY"
}
