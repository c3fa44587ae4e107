// Stand-in for the maker's data access library (qualitometer list entry): id, code and name of a
// qualitometer; readCode reads a support code ("code") and a taxon code ("codeTaxon").
package fr.aquasys.daeau.quality.domain.output

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Json, OWrites, Reads}

case class QualitometerListOutput(id: Double, code: String, name: Option[String])

object QualitometerListOutput {
  implicit val writes: OWrites[QualitometerListOutput] = Json.writes[QualitometerListOutput]

  val readCode: Reads[(String, String)] = ((JsPath \ "code").read[String] and (JsPath \ "codeTaxon").read[String]).tupled

  val parser: RowParser[QualitometerListOutput] =
    get[Double]("codequalitometre") ~ get[Option[String]]("codebss") ~ get[Option[String]]("nom") map {
      case id ~ code ~ name => QualitometerListOutput(id, code.getOrElse(""), name)
    }
}
