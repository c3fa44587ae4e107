// Stand-in for the maker's data access library (users DAO): an admin (utilisateurs.isadmin = '1')
// gets ALL; another user the ids granted to its login in the stand-in table utilisateurs_stations
// (login, codequalitometre), which holds qualitometers only, for every module.
package fr.aquasys.daeau.quality.itf

import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.aquasys.constants.StationTypeConstants
import play.api.db.Database

class AnormUserDao @Inject()(database: Database) extends UserDao {
  override def getAvailableStation(user: String, stationType: String, module: String): Seq[String] =
    database.withConnection { implicit c =>
      if (SQL("select count(*) from utilisateurs where login = {user} and isadmin = '1'").on("user" -> user).as(scalar[Int].single) > 0) {
        Seq(StationTypeConstants.ALL)
      } else {
        SQL("select codequalitometre from utilisateurs_stations where login = {user} order by codequalitometre")
          .on("user" -> user).as(scalar[Double].*).map(_.toInt.toString)
      }
    }
}
