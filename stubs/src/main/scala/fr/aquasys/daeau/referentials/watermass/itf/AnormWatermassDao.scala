// Stand-in for the maker's referentials library (water masses DAO): reads the stand-in table
// massesdeau (codemassedeau, nom).
package fr.aquasys.daeau.referentials.watermass.itf

import anorm._
import fr.aquasys.daeau.referentials.watermass.model.Watermass
import javax.inject.Inject
import play.api.db.Database

class AnormWatermassDao @Inject()(database: Database) extends WatermassDao {
  override def get(code: String): Option[Watermass] = database.withConnection { implicit c =>
    SQL("select codemassedeau, nom from massesdeau where codemassedeau = {code}").on("code" -> code).as(Watermass.parser.singleOpt)
  }
}
