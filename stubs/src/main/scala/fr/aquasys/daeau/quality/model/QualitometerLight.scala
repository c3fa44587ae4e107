// Stand-in for the maker's data access library (qualitometer, light): id, code, name and
// coordinates of a qualitometres row; toStringLight is its JSON.
package fr.aquasys.daeau.quality.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json.{Json, OWrites}

case class QualitometerLight(id: Double, code: String, name: Option[String], x: Option[Double], y: Option[Double],
                             projection: Option[Double]) {
  def toStringLight: String = Json.toJson(this).toString
}

object QualitometerLight {
  implicit val writes: OWrites[QualitometerLight] = Json.writes[QualitometerLight]

  val parser: RowParser[QualitometerLight] =
    get[Double]("codequalitometre") ~ get[Option[String]]("codebss") ~ get[Option[String]]("nom") ~
      get[Option[Double]]("x") ~ get[Option[Double]]("y") ~ get[Option[Double]]("projection") map {
      case id ~ code ~ name ~ x ~ y ~ projection => QualitometerLight(id, code.getOrElse(""), name, x, y, projection)
    }
}
