// Stand-in for the maker's data access library (users DAO): the stations a user may see.
package fr.aquasys.daeau.quality.itf

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormUserDao])
trait UserDao {
  /** @return Seq(StationTypeConstants.ALL) for an admin, else the ids of the stations granted to the user */
  def getAvailableStation(user: String, stationType: String, module: String): Seq[String]
}
