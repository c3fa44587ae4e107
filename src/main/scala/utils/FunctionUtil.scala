package utils

import scala.util.Try

object FunctionUtil {
  // A text to a number: "12.5" gives Some(12.5); "" or any text that is not a number gives None
  def toDouble(text: String): Option[Double] = Try(text.toDouble).toOption
}
