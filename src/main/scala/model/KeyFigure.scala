/*
 * A titled string value that Play JSON can read and write.
 */
package model

import play.api.libs.json.Json

case class KeyFigure (value:String, title:String)

object KeyFigure {
  /**
   * Derived format maps to a JSON object with "value" and "title" keys.
   */
  implicit val format = Json.format[KeyFigure]
}
