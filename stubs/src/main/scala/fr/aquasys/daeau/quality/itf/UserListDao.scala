// Stand-in for the maker's data access library (user lists DAO): station codes of a list of users.
package fr.aquasys.daeau.quality.itf

import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.domain.input.FilterUserListInput

@ImplementedBy(classOf[AnormUserListDao])
trait UserListDao {
  /** @return the codes of the qualitometers any of these users may see */
  def findCodeStations(input: FilterUserListInput): Seq[String]
}
