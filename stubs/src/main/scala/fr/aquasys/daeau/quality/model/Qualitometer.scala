// Stand-in for the maker's data access library (qualitometer): one row of the qualitometres table
// (codequalitometre, codebss, nom, designation, x, y, projection, typestation, codebassinversant,
// codecontact); a missing codebss gives the code "".
package fr.aquasys.daeau.quality.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Json, OWrites, Reads}

case class Qualitometer(id: Double, code: String, name: Option[String], designation: Option[String],
                        x: Option[Double], y: Option[Double], projection: Option[Double], stationType: Option[Int],
                        waterShed: Option[Double], contactCode: Option[Double])

object Qualitometer {
  implicit val writes: OWrites[Qualitometer] = Json.writes[Qualitometer]

  val qualitometerWaterShedReads: Reads[Double] = (JsPath \ "waterShed").read[Double]

  val qualitometerContactReads: Reads[(String, Int, Double)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "id").read[Int] and
      (JsPath \ "contactCode").read[Double]
    ).tupled

  val qualitometerLocalisationReads: Reads[(String, Int, Double, Double, Double)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "id").read[Int] and
      (JsPath \ "x").read[Double] and
      (JsPath \ "y").read[Double] and
      (JsPath \ "projection").read[Double]
    ).tupled

  val parser: RowParser[Qualitometer] =
    get[Double]("codequalitometre") ~ get[Option[String]]("codebss") ~ get[Option[String]]("nom") ~
      get[Option[String]]("designation") ~ get[Option[Double]]("x") ~ get[Option[Double]]("y") ~
      get[Option[Double]]("projection") ~ get[Option[Int]]("typestation") ~ get[Option[Double]]("codebassinversant") ~
      get[Option[Double]]("codecontact") map {
      case id ~ code ~ name ~ designation ~ x ~ y ~ projection ~ stationType ~ waterShed ~ contactCode =>
        Qualitometer(id, code.getOrElse(""), name, designation, x, y, projection, stationType, waterShed, contactCode)
    }
}
