// Stand-in for the maker's station library (station - contributor links): one row of the stand-in
// table stations_contributeurs (idstation, idcontributeur, datedebut, datefin).
package fr.aquasys.daeau.station.links.contributor

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.{JodaWrites, Json, OFormat, Writes}

case class StationContributor(idStation: Option[Double], idContributor: Double, startDate: Option[DateTime],
                              endDate: Option[DateTime])

object StationContributor {
  // Dates are written as their epoch milliseconds
  implicit val dateTimeNumberWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites

  implicit val format: OFormat[StationContributor] = Json.format[StationContributor]

  val parser: RowParser[StationContributor] =
    get[Double]("idstation") ~ get[Double]("idcontributeur") ~ get[Option[DateTime]]("datedebut") ~
      get[Option[DateTime]]("datefin") map {
      case idStation ~ idContributor ~ startDate ~ endDate => StationContributor(Some(idStation), idContributor, startDate, endDate)
    }
}
