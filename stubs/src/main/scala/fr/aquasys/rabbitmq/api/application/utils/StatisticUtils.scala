// Stand-in for the maker's messaging library: the message sent to the statistics service.
package fr.aquasys.rabbitmq.api.application.utils

import play.api.libs.json.Json

object StatisticUtils {
  // {"login":user,"eventType":eventType,"module":module,"value":value}
  def createStatistics(user: String, eventType: String, module: String, value: String): String =
    Json.obj("login" -> user, "eventType" -> eventType, "module" -> module, "value" -> value).toString
}
