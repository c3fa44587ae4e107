// Stand-in for the maker's data access library (qualitometer locations DAO): the located points of
// a qualitometer.
package fr.aquasys.daeau.quality.itf

import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.model.QualitometerPoint

@ImplementedBy(classOf[AnormQualitometerLocationDao])
trait QualitometerLocationDao {
  def find(qualitometerId: Double): Seq[QualitometerPoint]
}
