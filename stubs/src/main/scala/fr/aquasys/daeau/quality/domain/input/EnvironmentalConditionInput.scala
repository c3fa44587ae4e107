// Stand-in for the maker's data access library (environmental condition input): one environmental
// condition of an operation (a measured parameter, its value, a comment) and the readers of the
// environmental-condition messages.
package fr.aquasys.daeau.quality.domain.input

import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Json, Reads}

case class EnvironmentalConditionInput(parameterCode: Option[String], value: Option[Double], comment: Option[String])

object EnvironmentalConditionInput {
  implicit val reads: Reads[EnvironmentalConditionInput] = Json.reads[EnvironmentalConditionInput]

  private val qualitometer = (JsPath \ "qualitometer").read[Double]
  private val operation = (JsPath \ "operation").read[Double]
  private val id = (JsPath \ "id").read[Double]
  private val condition = (JsPath \ "condition").read[EnvironmentalConditionInput]

  /** {"qualitometer", "operation"} */
  val readGetAll: Reads[(Double, Double)] = (qualitometer and operation).tupled
  /** {"qualitometer", "operation", "condition"} */
  val readCreate: Reads[(Double, Double, EnvironmentalConditionInput)] = (qualitometer and operation and condition).tupled
  /** {"qualitometer", "operation", "id", "condition"} */
  val readUpdate: Reads[(Double, Double, Double, EnvironmentalConditionInput)] =
    (qualitometer and operation and id and condition).tupled
  /** {"qualitometer", "operation", "id"} */
  val read: Reads[(Double, Double, Double)] = (qualitometer and operation and id).tupled
}
