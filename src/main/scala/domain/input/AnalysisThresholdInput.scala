/*
 * Builds analysis threshold inputs either by parsing JSON through the implicit Reads or by copying
 * a ParameterThreshold field for field. Both paths fill the constructor positions in the same
 * order.
 */
package domain.input

import model.ParameterThreshold
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class AnalysisThresholdInput(parameterCode: Option[String],
                                  thresholdType: Int,
                                  threshold1: Option[Double],
                                  threshold2: Option[Double] = None,
                                  threshold3: Option[Double] = None,
                                  threshold4: Option[Double] = None,
                                  unit: Option[String] = None)

object AnalysisThresholdInput {
  /**
   * Only thresholdType is required. A missing or null optional field becomes None, while a value
   * of the wrong JSON type makes the whole read fail with a JsError.
   */
  implicit val reads: Reads[AnalysisThresholdInput] = (
    (JsPath \ "parameterCode").readNullable[String] and
    (JsPath \ "thresholdType").read[Int] and
    (JsPath \ "threshold1").readNullable[Double] and
    (JsPath \ "threshold2").readNullable[Double] and
    (JsPath \ "threshold3").readNullable[Double] and
    (JsPath \ "threshold4").readNullable[Double] and
    (JsPath \ "unit").readNullable[String]
  )(AnalysisThresholdInput.apply _)

  /**
   * Every field is passed by position, so the constructor's defaults for threshold2 through unit
   * are never used here.
   */
  def toAnalysisThresholdInput(p: ParameterThreshold): AnalysisThresholdInput = {
    AnalysisThresholdInput(p.parameterCode, p.thresholdType, p.threshold1, p.threshold2, p.threshold3, p.threshold4, p.unit)
  }
}
