/*
 * Turns database rows of indicator results into a case class whose fields are all optional,
 * converts that class to and from JSON, and reads an incoming request of an id, parameter ids and
 * a user.
 */
package domain.output

import anorm.SqlParser.get
import anorm.~
import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.functional.syntax._
import ai.x.play.json.Jsonx

case class IndicatorResultOutput(qualitometerId: Option[Double], 
                           parameter: Option[String], 
                           result: Option[Double], 
                           unit: Option[String], 
                           remarkCode: Option[String], 
                           date: Option[DateTime])

object IndicatorResultOutput {

  /**
   * Jsonx derives both JSON reading and writing for the case class.
   */
  implicit val format: Format[IndicatorResultOutput] = Jsonx.formatCaseClassUseDefaults[IndicatorResultOutput]

  /**
   * All three keys are required, so a missing key or a wrong type yields a JsError.
   */
  implicit val indicatorResultsInputRead: Reads[(Int, Seq[Int], String)] = (
    (JsPath \ "id").read[Int] and
    (JsPath \ "parameters").read[Seq[Int]] and
    (JsPath \ "user").read[String]
  ).tupled

  val parser = {
    get[Option[Double]]("codequalitometre") ~
    get[Option[String]]("codeparametre") ~
    get[Option[Double]]("resultat") ~
    get[Option[String]]("codeunite") ~
    get[Option[String]]("coderemarque") ~
    get[Option[DateTime]]("datedebut") map {
      // The pattern unpacks the chained ~ results in column order, and a NULL column becomes None.
      case qualitometerId ~ parameter ~ result ~ unit ~ remarkCode ~ date => IndicatorResultOutput(qualitometerId, parameter, result, unit, remarkCode, date)
    }
  }
}
