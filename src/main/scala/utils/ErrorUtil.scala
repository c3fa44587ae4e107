package utils

import fr.aquasys.rabbitmq.util.LogUtil

object ErrorUtil {
  // The error answer of the messaging library: logs the message, answers {"error":code,"message":message}.
  def getJsonError(logUtil: LogUtil, message: String, code: Int): String =
    fr.aquasys.rabbitmq.util.ErrorUtil.getJsonError(logUtil, message, code)
}
