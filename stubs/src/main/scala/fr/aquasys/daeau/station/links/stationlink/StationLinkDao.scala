// Stand-in for the maker's station library (links between stations): rows of the stand-in table
// stations_liens (codestation, typestation, idstationliee, typestationliee), types being
// StationTypeUtil codes; get gives the links of the station of that code and type.
package fr.aquasys.daeau.station.links.stationlink

import anorm.SqlParser.get
import anorm._
import javax.inject.Inject
import play.api.db.Database

case class StationLink(stationCode: String, stationType: Int, stationLinkedId: Double, stationLinkedType: Int)

object StationLink {
  val parser: RowParser[StationLink] =
    get[String]("codestation") ~ get[Int]("typestation") ~ get[Double]("idstationliee") ~ get[Int]("typestationliee") map {
      case code ~ stationType ~ linkedId ~ linkedType => StationLink(code, stationType, linkedId, linkedType)
    }
}

class StationLinkDao @Inject()(database: Database) {
  def get(code: String, stationType: Int): Seq[StationLink] = database.withConnection { implicit c =>
    SQL("select * from stations_liens where codestation = {code} and typestation = {type} order by typestationliee, idstationliee")
      .on("code" -> code, "type" -> stationType).as(StationLink.parser.*)
  }
}
