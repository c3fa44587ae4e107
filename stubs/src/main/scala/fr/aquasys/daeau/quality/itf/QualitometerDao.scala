// Stand-in for the maker's data access library (qualitometer DAO): the qualitometers of the
// qualitometres table, their rights, statistics and links.
package fr.aquasys.daeau.quality.itf

import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.domain.{QualitometerLinks, QualitometerWithLinks}
import fr.aquasys.daeau.quality.domain.output.QualitometerStatOutput
import fr.aquasys.daeau.quality.model.{Qualitometer, QualitometerLight}
import fr.aquasys.daeau.station.domain.input.GetAllQueryParams

@ImplementedBy(classOf[AnormQualitometerDao])
trait QualitometerDao {
  def get(code: String): Option[Qualitometer]
  def get(id: Int): Option[Qualitometer]
  /** the qualitometers the user may see */
  def getAll(user: String): Seq[Qualitometer]
  def getAll(ids: Seq[Double]): Seq[Qualitometer]
  def getAllLight(stations: Seq[Double]): Seq[QualitometerLight]
  def getAllLight(queryParams: Option[GetAllQueryParams]): Seq[QualitometerLight]
  def getAllLight(queryParams: Option[GetAllQueryParams], allowedIds: Option[Seq[Int]]): Seq[QualitometerLight]
  def getAllWithStats(ids: Seq[Double]): Seq[QualitometerStatOutput]
  def getAllWithStats(queryParams: Option[GetAllQueryParams]): Seq[QualitometerStatOutput]
  def getAllWithStats(queryParams: Option[GetAllQueryParams], allowedIds: Option[Seq[Int]]): Seq[QualitometerStatOutput]
  def getListSpecific(allowedIds: Option[Seq[Int]]): Seq[QualitometerLight]
  /** the qualitometers that have coordinates */
  def getAllWithGeoOutput(): Seq[Qualitometer]
  def getAllWithGeoOutputByIds(ids: Seq[Double]): Seq[Qualitometer]
  def getAllCodes: Seq[String]
  def getAllTypes: Seq[Int]
  def getWithLinks(id: Int): Option[QualitometerWithLinks]
  /** @return (inserted rows, new id) */
  def insert(qualitometer: QualitometerWithLinks): Option[(Int, Double)]
  def update(qualitometer: QualitometerWithLinks): Int
  def updateLinks(links: QualitometerLinks): Int
  def delete(id: Int, qualitometer: Qualitometer): Int
  def getByWaterShed(waterShed: Double): Seq[Qualitometer]
  def updateContact(user: String, id: Int, contactCode: Double): Int
  def updateLocalisation(user: String, id: Int, x: Double, y: Double, projection: Double): Int
  def getBSSCode(id: Double): Option[String]
}
