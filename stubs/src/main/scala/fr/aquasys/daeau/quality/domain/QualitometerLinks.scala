// Stand-in for the maker's data access library (links of a qualitometer): each list given replaces
// the station's links of that kind.
package fr.aquasys.daeau.quality.domain

import fr.aquasys.daeau.station.links.contributor.StationContributor
import fr.aquasys.daeau.station.links.network.StationNetwork
import play.api.libs.json.{Json, Reads}

case class QualitometerLinks(id: Double, contributors: Option[Seq[StationContributor]], networks: Option[Seq[StationNetwork]])

object QualitometerLinks {
  implicit val reads: Reads[QualitometerLinks] = Json.reads[QualitometerLinks]
}
