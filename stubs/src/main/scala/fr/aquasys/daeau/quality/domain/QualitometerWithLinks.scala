// Stand-in for the maker's data access library (qualitometer with its links): the qualitometres
// row with its contributor links (stations_contributeurs) and network links (stations_reseaux).
package fr.aquasys.daeau.quality.domain

import fr.aquasys.daeau.quality.model.Qualitometer
import fr.aquasys.daeau.station.links.contributor.StationContributor
import fr.aquasys.daeau.station.links.network.StationNetwork
import play.api.libs.json.{Json, OFormat}

case class QualitometerWithLinks(id: Option[Double], code: Option[String], name: Option[String], designation: Option[String],
                                 x: Option[Double], y: Option[Double], projection: Option[Double], stationType: Option[Int],
                                 waterShed: Option[Double], contactCode: Option[Double],
                                 contributors: Option[Seq[StationContributor]], networks: Option[Seq[StationNetwork]])

object QualitometerWithLinks {
  implicit val format: OFormat[QualitometerWithLinks] = Json.format[QualitometerWithLinks]

  def fromQualitometer(q: Qualitometer, contributors: Seq[StationContributor], networks: Seq[StationNetwork]): QualitometerWithLinks =
    QualitometerWithLinks(Some(q.id), Some(q.code), q.name, q.designation, q.x, q.y, q.projection, q.stationType,
      q.waterShed, q.contactCode, Some(contributors), Some(networks))
}
