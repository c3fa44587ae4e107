/*
 * Maps a SelectionParameter into a JSON-serializable output record, copying its fields and adding
 * a caller-supplied code and optional childCode.
 */
package domain.output

import ai.x.play.json.Jsonx
import model.SelectionParameter

case class SelectionParameterOutput(
  code: String,
  num: Int,
  parameterCode: Option[String],
  unitCode: Option[String],
  listType: Option[Double],
  childCode: Option[String]
)

object SelectionParameterOutput {

  implicit val format = Jsonx.formatCaseClass[SelectionParameterOutput]

  /**
   * The code field comes from the caller, not from s, and childCode stays None unless one is
   * given.
   */
  def toSelectionParameterOutput(s: SelectionParameter, code: String, childCode: Option[String] = None) = {
    SelectionParameterOutput(
      code = code,
      num = s.num,
      parameterCode = s.parameterCode,
      unitCode = s.unitCode,
      listType = s.listType,
      childCode = childCode
    )
  }
}
