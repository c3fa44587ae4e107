// Stand-in for the maker's data access library (analysis conformity output): an analysis with its
// station's code and name and the errors found for it.
package fr.aquasys.daeau.quality.domain.output

import fr.aquasys.daeau.quality.model.{AnalyseConformity, StationConformity}
import play.api.libs.json.{Json, Writes}

case class AnalyseConformityOutput(analyse: AnalyseConformity, stationCode: String, stationName: Option[String],
                                   errors: Seq[String])

object AnalyseConformityOutput {
  def toOutput(analyse: AnalyseConformity, station: StationConformity, errors: Seq[String]): AnalyseConformityOutput =
    AnalyseConformityOutput(analyse, station.code, station.name, errors)

  /** The analysis fields, then stationCode, stationName and errors, in one flat object. */
  implicit val writes: Writes[AnalyseConformityOutput] = Writes { o =>
    AnalyseConformity.writes.writes(o.analyse) ++
      Json.obj("stationCode" -> o.stationCode, "stationName" -> o.stationName, "errors" -> o.errors)
  }
}
