/*
 * Models a list entry loaded from SQL rows by an Anorm parser and written to JSON with field-named
 * keys.
 */
package model

import anorm.SqlParser._
import anorm.{RowParser, ~}
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class Selection(
                      code: String,
                      name: String,
                      listType: Double,
                      parentCode: Option[String],
                      default: Option[String])

object Selection {
  /**
   * None options drop their key from the JSON object rather than writing null.
   */
  implicit val writes: OWrites[Selection] = (
    (JsPath \ "code").write[String] and
      (JsPath \ "name").write[String] and
      (JsPath \ "listType").write[Double] and
      (JsPath \ "parentCode").writeNullable[String] and
      (JsPath \ "default").writeNullable[String]
    )(unlift(Selection.unapply))

  /**
   * Columns nom, typeliste, codeparent and defaut feed name, listType, parentCode and default;
   * null columns become None.
   */
  implicit val parser: RowParser[Selection] = {
    get[String]("code") ~
      get[String]("nom") ~
      get[Double]("typeliste") ~
      get[Option[String]]("codeparent") ~
      get[Option[String]]("defaut") map {
      case code ~ name ~ listType ~ parentCode ~ default =>
        Selection(code, name, listType, parentCode, default)
    }
  }

  /**
   * Gives None when the JSON "type" key is absent or null.
   */
  val typeRead: Reads[Option[Double]] = (JsPath \ "type").readNullable[Double]
}
