/*
 * A selection input record that Play JSON can read and write; code and updateType are required,
 * and the other fields are optional.
 */
package domain.input

import ai.x.play.json.Jsonx

case class SelectionInput(code: String,
                          name: Option[String],
                          listType: Option[Double],
                          parentCode: Option[String],
                          default: Option[String],
                          updateType: String)

object SelectionInput {
  /**
   * Jsonx derives this format from the field names, so renaming a field also changes the JSON key
   * it expects.
   */
  implicit val format = Jsonx.formatCaseClass[SelectionInput]
}
