// Stand-in for the maker's data access library (qualitometer quality state): one state of a
// qualitometer over a period, one row of the stand-in table qualitometres_etats.
package fr.aquasys.daeau.quality.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.{Format, JodaWrites, Json, Writes}

case class QualitometerState(qualitometerId: Double,
                             stateId: Option[Double],
                             stateCode: Option[String],
                             startDate: Option[DateTime],
                             endDate: Option[DateTime],
                             comment: Option[String])

object QualitometerState {
  // Dates are written as their epoch milliseconds
  implicit val dateTimeNumberWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites

  implicit val installationFormat: Format[QualitometerState] = Json.format[QualitometerState]

  val parser: RowParser[QualitometerState] = {
    get[Double]("codequalitometre") ~
      get[Option[Double]]("codeetat") ~
      get[Option[String]]("etat") ~
      get[Option[DateTime]]("datedebut") ~
      get[Option[DateTime]]("datefin") ~
      get[Option[String]]("commentaire") map {
      case qualitometerId ~ stateId ~ stateCode ~ startDate ~ endDate ~ comment =>
        QualitometerState(qualitometerId, stateId, stateCode, startDate, endDate, comment)
    }
  }
}
