/*
 * Turns a JSON object into an OperationInput through the implicit Reads in the companion, which
 * Play JSON picks up whenever such a value is validated or read.
 */
package domain.input

import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads
import play.api.libs.json._

case class OperationInput(
                         dateStart: DateTime,
                         hourStart: Option[DateTime] = None,
                         qualitometer: Double,
                         point:Double
                         )

object OperationInput {

  /**
   * Only hourStart may be absent or null, giving None; any other missing or mistyped field makes
   * the read fail.
   */
  implicit val reads: Reads[OperationInput] = (
    (JsPath \ "dateStart").read[DateTime] and
      (JsPath \ "hourStart").readNullable[DateTime] and
      (JsPath \ "qualitometer").read[Double] and
      (JsPath \ "point").read[Double]
    )(OperationInput.apply _)

}
