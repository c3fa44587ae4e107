/*
 * Copies a ParameterThreshold model into a flat output record with a Play JSON Format, adding an
 * isFromChild flag the model does not carry; the companion holds both the format and the mapping.
 */
package domain.output

import ai.x.play.json.Jsonx
import model.ParameterThreshold
import play.api.libs.json.Format

object ParameterThresholdOutput {
  /**
   * Derives JSON reads and writes from the case class fields, so renaming a field changes its JSON
   * key.
   */
  implicit val format: Format[ParameterThresholdOutput] = Jsonx.formatCaseClass[ParameterThresholdOutput]

  /**
   * Fields are passed by position in declaration order, so reordering or adding a field below must
   * be mirrored here; isFromChild stays None unless the caller passes it.
   */
  def toParameterThresholdOutput(p: ParameterThreshold, isFromChild: Option[Boolean] = None): ParameterThresholdOutput = ParameterThresholdOutput(
    p.parameterCode, p.unit, p.threshold1, p.threshold2, p.threshold3, p.threshold4, p.thresholdType, p.listType, p.stationType,
    p.frType, p.elementCode, p.seasonality, p.fishCode, p.calciumClass, p.ph, isFromChild
  )
}

/**
 * thresholdType is the only field not wrapped in Option.
 */
case class ParameterThresholdOutput(parameterCode: Option[String],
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
                                    ph: Option[Double],
                                    isFromChild: Option[Boolean]
                                   )
