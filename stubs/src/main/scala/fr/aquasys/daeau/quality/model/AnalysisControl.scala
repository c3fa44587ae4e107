// Stand-in for the maker's data access library (analysis control): one row of analyses_controles.
package fr.aquasys.daeau.quality.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json.{Json, Writes}

case class AnalysisControl(code: String, message: Option[String])

object AnalysisControl {
  implicit val writes: Writes[AnalysisControl] = Json.writes[AnalysisControl]

  val parser: RowParser[AnalysisControl] =
    get[String]("code") ~ get[Option[String]]("message") map {
      case code ~ message => AnalysisControl(code, message)
    }
}
