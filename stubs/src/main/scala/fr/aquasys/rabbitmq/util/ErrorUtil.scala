// Stand-in for the maker's messaging library: the error answers of the RPC handlers.
package fr.aquasys.rabbitmq.util

import play.api.libs.json.Json

object ErrorUtil {
  // logs the message and answers {"error":code,"message":message}
  def getJsonError(logUtil: LogUtil, message: String, code: Int = 400): String = {
    logUtil.error(message)
    jsonError(message, code)
  }

  def jsonError(message: String, code: Int): String = Json.obj("error" -> code, "message" -> message).toString
}
