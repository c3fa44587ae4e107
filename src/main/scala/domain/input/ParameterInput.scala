/*
 * Turns a JSON request body into a ParameterInput through the companion's implicit Reads, which
 * Play JSON finds when validating that type.
 */
package domain.input

import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads
import play.api.libs.json._

case class ParameterInput(
                         parameters: Seq[String],
                         startDate: Option[DateTime],
                         endDate: Option[DateTime],
                         user: String
                         )

object ParameterInput {

  /**
   * A missing or null startDate or endDate becomes None, but a missing parameters array or user
   * string fails the whole read.
   */
  implicit val reads: Reads[ParameterInput] = (
    (JsPath \ "parameters").read[Seq[String]] and
      (JsPath \ "startDate").readNullable[DateTime] and
      (JsPath \ "endDate").readNullable[DateTime] and
      (JsPath \ "user").read[String]
    )(ParameterInput.apply _)

}
