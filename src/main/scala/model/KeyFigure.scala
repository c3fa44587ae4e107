package model

import play.api.libs.json.Json

case class KeyFigure (value:String, title:String)

object KeyFigure {
  /**
   * Json.format yields both Reads and Writes, despite the val name.
   */
  implicit val reads = Json.format[KeyFigure]
}
