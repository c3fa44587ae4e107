/*
 * Models one analysis result as a record whose every field is optional and defaults to None, and
 * gives it JSON handling. The companion provides a read/write format for the record alone and a
 * reader for an insert payload that wraps the record with a station code and an operation id.
 */
package domain.input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * With 27 fields all defaulting to None, code can build one by naming only what it has, for
 * example AnalysisInput(measure = Some(1.5)).
 */
case class AnalysisInput(
                          dateStart: Option[DateTime] = None,
                          hourStart: Option[DateTime] = None,
                          producerId: Option[Double] = None,
                          laboratoryId: Option[Double] = None,
                          accreditation: Option[String] = None,
                          measure: Option[Double] = None,
                          parameter: Option[String] = None,
                          unit: Option[String] = None,
                          remarkCode: Option[String] = None,
                          localization: Option[String] = None,
                          trouble: Option[String] = None,
                          qualification: Option[String] = None,
                          method: Option[String] = None,
                          fractionCode: Option[String] = None,
                          methodFraction: Option[String] = None,
                          support: Option[String] = None,
                          status: Option[String] = None,
                          commentAnalysis: Option[String] = None,
                          commentResult: Option[String] = None,
                          sampleNumber: Option[Int] = None,
                          uncertainty: Option[Double] = None,
                          solventCode: Option[String] = None,
                          resultRef: Option[Double] = None,
                          quantificationLimit: Option[Double] = None,
                          detectionLimit: Option[Double] = None,
                          saturationThreshold: Option[Double] = None,
                          volumeFilter: Option[Double] = None
                        )

object AnalysisInput {
  // More than 22 fields, so the format comes from play-json-extensions instead of Json.format
  implicit val format = Jsonx.formatCaseClass[AnalysisInput]

  /**
   * Reads {"analysis": {...}, "stationCode": 12, "operationId": 3} into the triple in that order,
   * reading the nested object through the format above; a missing key or a non-integer operationId
   * gives a JsError.
   */
  implicit val insertRead: Reads[(AnalysisInput, Double, Int)] = (
    (JsPath \ "analysis").read[AnalysisInput] and
    (JsPath \ "stationCode").read[Double] and
    (JsPath \ "operationId").read[Int]
  ).tupled
}
