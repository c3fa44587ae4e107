/*
 * Carries the identifiers and optional attributes of one operation for validation, with Play JSON
 * conversion for single records and for arrays of them.
 */
package domain.input

import ai.x.play.json.Jsonx
import play.api.libs.json.{Format, Reads}

case class OperationValidationInput(qualitometerId: Int, qualitometerCode: String, operationId: Int, producer: Option[Int], labo: Option[Int], status: Option[Int], qualification: Option[Int], support: Option[Int], campaign: Option[Int])

object OperationValidationInput {

  implicit val format: Format[OperationValidationInput] = Jsonx.formatCaseClass[OperationValidationInput]
  /**
   * Reads a JSON array element by element with the single-record format; any failing element makes
   * the whole read fail.
   */
  implicit val reads: Reads[Seq[OperationValidationInput]] = Reads.seq(format)

}
