/*
 * Holds one selection-parameter input record and derives its JSON reading and writing from its
 * fields.
 */
package domain.input

import ai.x.play.json.Jsonx

case class SelectionParameterInput(code: String, num: Option[Int],
                                   parameterCode: Option[String], unitCode: Option[String],
                                   listType: Option[Double], updateType: String)

object SelectionParameterInput {

  /**
   * JSON keys follow the constructor field names, so renaming a field changes the JSON format.
   */
  implicit val format =  Jsonx.formatCaseClass[SelectionParameterInput]
}
