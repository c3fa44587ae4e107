// Stand-in for the maker's data access library (station summary): id, code and name of a station.
package fr.aquasys.daeau.quality.domain.output

import fr.aquasys.daeau.quality.model.Qualitometer
import play.api.libs.json.{Json, OWrites}

case class StationOutput(id: Double, code: String, name: Option[String])

object StationOutput {
  implicit val writes: OWrites[StationOutput] = Json.writes[StationOutput]

  def toStationOutput[T <: Qualitometer](station: T): StationOutput = StationOutput(station.id, station.code, station.name)
}
