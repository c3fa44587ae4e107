package domain.input

import ai.x.play.json.Jsonx
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * One change of a threshold update: dataType THRESHOLD or PARAMETER_THRESHOLD (QualityConstants)
 * with the matching input, and updateType INSERT, UPDATE or DELETE.
 */
case class ThresholdUpdateInput(dataType: String,
                                updateType: String,
                                thresholdInput: Option[ThresholdInput],
                                parameterThresholdInput: Option[ParameterThresholdInput])

object ThresholdUpdateInput {
  implicit val format: Format[ThresholdUpdateInput] = Jsonx.formatCaseClass[ThresholdUpdateInput]

  /**
   * The changes ("input" array) and the login of the user making them ("user").
   */
  implicit val inputReads: Reads[(Seq[ThresholdUpdateInput], String)] = (
    (JsPath \ "input").read[Seq[ThresholdUpdateInput]] and
      (JsPath \ "user").read[String]
    ).tupled
}
