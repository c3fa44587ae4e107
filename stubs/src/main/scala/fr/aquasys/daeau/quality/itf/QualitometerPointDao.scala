// Stand-in for the maker's data access library (qualitometer points DAO): the sampling points of
// a qualitometer.
package fr.aquasys.daeau.quality.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.model.QualitometerPoint

@ImplementedBy(classOf[AnormQualitometerPointDao])
trait QualitometerPointDao {
  /** @return the stored point */
  def insert(point: QualitometerPoint, qualitometerId: Double): Option[QualitometerPoint]
  /** @return None when the qualitometer has no point, else its points of that support (all when none given) */
  def find(qualitometerId: Double, support: Option[String]): Option[Seq[QualitometerPoint]]
  def get(qualitometerId: Double): Seq[QualitometerPoint]
  /** one point a qualitometer: its first one */
  def getAllUniq: Seq[QualitometerPoint]
  /** creates a point with no field on the caller's connection; @return its code */
  def createDefaultPointWC(qualitometerId: Double)(implicit c: Connection): Double
}
