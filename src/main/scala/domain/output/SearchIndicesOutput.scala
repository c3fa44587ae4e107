/*
 * Flattens a search result and its qualitometer into one JSON-serialisable row.
 */
package domain.output

import domain.SearchIndicesResult
import fr.aquasys.daeau.quality.model.Qualitometer
import org.joda.time.DateTime
import play.api.libs.json.Format
import ai.x.play.json.Jsonx

case class SearchIndicesOutput(
  idOperation: Double,
  stationId: Double,
  stationCode: String,
  stationName: Option[String],
  sampleDate: Option[DateTime],
  parameter: Option[String],
  result: Option[Double],
  unit: Option[String],
  status: Option[String],
  qualification: Option[String],
  x: Option[Double],
  y: Option[Double],
  projection: Option[Double],
  remarkCode: Option[String],
  localization: Option[String],
  accreditation: Option[Double],
  approval: Option[Double],
  startDate: Option[DateTime],
  hour: Option[DateTime],
  endDate: Option[DateTime],
  producer: Option[Double]
) {
  def this(result: SearchIndicesResult, qualitometer: Qualitometer) =
    // Station identity and coordinates come from the qualitometer and everything else from the
    // result. Localization stays None, and sampleDate and startDate both take the result's start
    // date. Parameter, unit, status, qualification and remark codes become integer text through
    // toInt, so any fraction is dropped, and a missing code stays None.
    this(result.operationId, qualitometer.id, qualitometer.code, qualitometer.name, result.startDate,
      result.parameter.map(p => p.toInt.toString), result.result, result.unit.map(p => p.toInt.toString), result.status.map(p => p.toInt.toString),
      result.qualification.map(p => p.toInt.toString), qualitometer.x, qualitometer.y, qualitometer.projection, result.remarkCode.map(r => r.toInt.toString), None,
      result.accreditation, result.approval, result.startDate, result.hour, result.endDate, result.producer)
}

object SearchIndicesOutput {
    /**
     * Macro-derived reader and writer keyed by the case class field names.
     */
    implicit val format: Format[SearchIndicesOutput] = Jsonx.formatCaseClass[SearchIndicesOutput]
  }
