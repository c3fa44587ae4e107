// Stand-in for the maker's data access library (environmental condition): one row of
// qualitometres_points_operations_env, a condition of an operation of a qualitometer.
package fr.aquasys.daeau.quality.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json.{Json, Writes}

case class EnvironmentalCondition(qualitometer: Double, operation: Double, id: Double, parameterCode: Option[String],
                                  value: Option[Double], comment: Option[String])

object EnvironmentalCondition {
  implicit val writes: Writes[EnvironmentalCondition] = Json.writes[EnvironmentalCondition]

  val parser: RowParser[EnvironmentalCondition] = {
    get[Double]("codequalitometre") ~
      get[Double]("codeoperation") ~
      get[Double]("codeenv") ~
      get[Option[String]]("codeparametre") ~
      get[Option[Double]]("valeur") ~
      get[Option[String]]("commentaire") map {
      case qualitometer ~ operation ~ id ~ parameterCode ~ value ~ comment =>
        EnvironmentalCondition(qualitometer, operation, id, parameterCode, value, comment)
    }
  }
}
