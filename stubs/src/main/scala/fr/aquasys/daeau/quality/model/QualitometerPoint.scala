// Stand-in for the maker's data access library (qualitometer point): one row of qualitometres_points
// (codequalitometre, codepoint, nom, support, x, y, projection).
package fr.aquasys.daeau.quality.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json.{Json, OFormat}

case class QualitometerPoint(codequalitometre: Double, codepoint: Option[Double], name: Option[String],
                             support: Option[String], x: Option[Double], y: Option[Double], projection: Option[Double])

object QualitometerPoint {
  implicit val reads: OFormat[QualitometerPoint] = Json.format[QualitometerPoint]

  val parser: RowParser[QualitometerPoint] =
    get[Double]("codequalitometre") ~ get[Option[Double]]("codepoint") ~ get[Option[String]]("nom") ~
      get[Option[String]]("support") ~ get[Option[Double]]("x") ~ get[Option[Double]]("y") ~
      get[Option[Double]]("projection") map {
      case id ~ point ~ name ~ support ~ x ~ y ~ projection => QualitometerPoint(id, point, name, support, x, y, projection)
    }
}
