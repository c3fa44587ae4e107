// Stand-in for the maker's data access library (analysis conformity input): the new status and
// qualification of one analysis of a station's analyses_<code> table.
package fr.aquasys.daeau.quality.domain.input

import play.api.libs.json.{Json, Reads}

case class AnalyseConformityInput(code: String,
                                  stationId: Double,
                                  numSample: Double,
                                  numAnalyse: Double,
                                  status: Option[String],
                                  qualification: Option[String])

object AnalyseConformityInput {
  implicit val reads: Reads[AnalyseConformityInput] = Json.reads[AnalyseConformityInput]

  /** Reads a JSON array of analyses. */
  val inputRead: Reads[Seq[AnalyseConformityInput]] = Reads.seq(reads)
}
