package domain.input

import ai.x.play.json.Jsonx
import play.api.libs.json.Format

/**
 * A threshold list to insert (code unused: the next code is taken), update or delete (by code and
 * type).
 */
case class ThresholdInput(code: Option[Int],
                          thresholdType: Option[String],
                          name: Option[String],
                          comment: Option[String],
                          status: Option[Int],
                          referenceCode: Option[String])

object ThresholdInput {
  implicit val format: Format[ThresholdInput] = Jsonx.formatCaseClass[ThresholdInput]
}
