// Stand-in for the maker's station library (station - network links): rows of the stand-in table
// stations_reseaux (idstation, idreseau, datedebut, datefin); these links are all quality
// stations', so the station type argument does not filter.
package fr.aquasys.daeau.station.links.network

import anorm.SqlParser.get
import anorm._
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database
import play.api.libs.json.JodaReads._
import play.api.libs.json.{JodaWrites, Json, OFormat, Writes}

case class StationNetwork(idStation: Option[Double], idNetwork: String, startDate: Option[DateTime], endDate: Option[DateTime])

object StationNetwork {
  // Dates are written as their epoch milliseconds
  implicit val dateTimeNumberWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites

  implicit val format: OFormat[StationNetwork] = Json.format[StationNetwork]

  val parser: RowParser[StationNetwork] =
    get[Double]("idstation") ~ get[String]("idreseau") ~ get[Option[DateTime]]("datedebut") ~
      get[Option[DateTime]]("datefin") map {
      case idStation ~ idNetwork ~ startDate ~ endDate => StationNetwork(Some(idStation), idNetwork, startDate, endDate)
    }
}

class StationNetworkDao @Inject()(database: Database) {
  def getAll(stationType: String): Seq[StationNetwork] = database.withConnection { implicit c =>
    SQL("select * from stations_reseaux order by idstation, idreseau, datedebut").as(StationNetwork.parser.*)
  }
}
