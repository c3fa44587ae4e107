// Stand-in for the maker's referentials library (water masses DAO): a water mass by its code.
package fr.aquasys.daeau.referentials.watermass.itf

import com.google.inject.ImplementedBy
import fr.aquasys.daeau.referentials.watermass.model.Watermass

@ImplementedBy(classOf[AnormWatermassDao])
trait WatermassDao {
  def get(code: String): Option[Watermass]
}
