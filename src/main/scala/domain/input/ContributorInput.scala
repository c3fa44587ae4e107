/*
 * Parses a contributor from JSON, where both id and name must be present with the right types.
 */
package domain.input

import play.api.libs.functional.syntax._
import play.api.libs.json._

case class ContributorInput(id: Int, name: String) {}

object ContributorInput {
  implicit val reads: Reads[ContributorInput] = ((JsPath \ "id").read[Int] and (JsPath \ "name").read[String])(ContributorInput.apply _)
}
