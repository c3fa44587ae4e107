/*
 * Decodes JSON into a sample record with qualitometer, start date, optional start hour and
 * operation.
 */
package domain.input

import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._

/**
  * Sample input, read from JSON
  *
  */
case class SampleInput (qualitometer: Double, startDate: DateTime, startHour: Option[DateTime], operation: Double)

object SampleInput {
  /**
   * Only startHour may be absent or null, which gives None; the other three fields are required.
   */
  implicit val reads: Reads[SampleInput] = (
      (JsPath \ "qualitometer").read[Double] and
      (JsPath \ "startDate").read[DateTime] and
      (JsPath \ "startHour").readNullable[DateTime] and
      (JsPath \ "operation").read[Double]
    )(SampleInput.apply _)

}
