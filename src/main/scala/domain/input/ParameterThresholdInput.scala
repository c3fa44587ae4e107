/*
 * Reads and writes the JSON of one parameter's thresholds in a threshold update request. Only
 * thresholdType is required; every other field may be absent or null and then reads as None.
 */
package domain.input

import ai.x.play.json.Jsonx
import play.api.libs.json.Format

/**
 * The thresholds of one parameter to insert, update or delete in the threshold list thresholdType
 * (of type listType).
 */
case class ParameterThresholdInput(parameterCode: Option[String],
                                   unit: Option[String],
                                   threshold1: Option[Double],
                                   threshold2: Option[Double],
                                   threshold3: Option[Double],
                                   threshold4: Option[Double],
                                   thresholdType: Int,
                                   listType: Option[String],
                                   stationType: Option[String],
                                   frType: Option[Double],
                                   elementCode: Option[String],
                                   seasonality: Option[Double],
                                   fishCode: Option[Int],
                                   calciumClass: Option[Int],
                                   ph: Option[Double])

object ParameterThresholdInput {
  /**
   * Jsonx builds a Format whose keys are the field names. A missing thresholdType, or one that is
   * not an integer, makes the read fail.
   */
  implicit val format: Format[ParameterThresholdInput] = Jsonx.formatCaseClass[ParameterThresholdInput]
}
