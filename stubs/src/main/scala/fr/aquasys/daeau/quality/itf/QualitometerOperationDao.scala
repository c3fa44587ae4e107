// Stand-in for the maker's data access library (qualitometer operations DAO): operation dates of
// qualitometers.
package fr.aquasys.daeau.quality.itf

import com.google.inject.ImplementedBy
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormQualitometerOperationDao])
trait QualitometerOperationDao {
  /** @return (qualitometer id, operation start date) of each dated operation of these qualitometers */
  def getSituation(ids: Seq[Double]): Seq[(Double, DateTime)]
}
