// Stand-in for the maker's data access library (user lists DAO): every qualitometer code if one of
// the users is an admin (utilisateurs.isadmin = '1'), else the codes granted to their logins in the
// stand-in table utilisateurs_stations.
package fr.aquasys.daeau.quality.itf

import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.aquasys.daeau.quality.domain.input.FilterUserListInput
import play.api.db.Database

class AnormUserListDao @Inject()(database: Database) extends UserListDao {
  override def findCodeStations(input: FilterUserListInput): Seq[String] =
    if (input.users.isEmpty) Seq.empty else database.withConnection { implicit c =>
      SQL("""select codebss from qualitometres where codebss is not null
               and (exists (select 1 from utilisateurs where login in ({users}) and isadmin = '1')
                 or codequalitometre in (select codequalitometre from utilisateurs_stations where login in ({users})))
             order by codebss""").on("users" -> input.users).as(scalar[String].*)
    }
}
