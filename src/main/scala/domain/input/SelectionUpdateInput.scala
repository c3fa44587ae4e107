package domain.input

import play.api.libs.json._
import play.api.libs.json.Reads._
import play.api.libs.functional.syntax._

case class SelectionUpdateInput(
	dataType: String,
	selectionInput: Option[SelectionInput],
	selectionParameterInput: Option[SelectionParameterInput]
)

object SelectionUpdateInput {
  /**
   * Derives JSON reading and writing from the case class fields, so SelectionInput and
   * SelectionParameterInput need implicit formats in scope.
   */
  implicit val format: Format[SelectionUpdateInput] = ai.x.play.json.Jsonx.formatCaseClass[SelectionUpdateInput]
  /**
   * Reads the "input" field as an array, parsing each element with format; a missing or non-array
   * field fails.
   */
  val inputReads = (JsPath \ "input").read[Seq[SelectionUpdateInput]]
}
