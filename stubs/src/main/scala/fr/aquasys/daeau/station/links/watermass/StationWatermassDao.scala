// Stand-in for the maker's station library (station - water mass links): rows of the stand-in table
// stations_massesdeau (idstation, codemassedeau); these links are all quality stations', so the
// station type argument does not filter.
package fr.aquasys.daeau.station.links.watermass

import anorm.SqlParser.get
import anorm._
import javax.inject.Inject
import play.api.db.Database

case class StationWatermass(idStation: Double, watermassCode: String)

object StationWatermass {
  val parser: RowParser[StationWatermass] = get[Double]("idstation") ~ get[String]("codemassedeau") map {
    case idStation ~ watermassCode => StationWatermass(idStation, watermassCode)
  }
}

class StationWatermassDao @Inject()(database: Database) {
  def getWatermasses(stationType: String, stationId: Double): Seq[StationWatermass] = database.withConnection { implicit c =>
    SQL("select idstation, codemassedeau from stations_massesdeau where idstation = {id} order by codemassedeau")
      .on("id" -> stationId).as(StationWatermass.parser.*)
  }

  def getAllWithCode(stationType: String, code: String): Seq[StationWatermass] = database.withConnection { implicit c =>
    SQL("select idstation, codemassedeau from stations_massesdeau where codemassedeau = {code} order by idstation")
      .on("code" -> code).as(StationWatermass.parser.*)
  }
}
