package model

import play.api.libs.json._

/**
 * An operation of a campaign with its analyses of the campaign's parameters.
 */
case class OperationAnalysis(operation: OperationSieau, analysis: Seq[Analysis])

object OperationAnalysis {
  implicit val writes: OWrites[OperationAnalysis] = Json.writes[OperationAnalysis]
}
