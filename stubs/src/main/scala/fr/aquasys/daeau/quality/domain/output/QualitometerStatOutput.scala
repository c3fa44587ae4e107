// Stand-in for the maker's data access library (qualitometer with statistics): the qualitometer's
// JSON plus its number of operations and its first and last operation dates
// (qualitometres_points_operations.datedebut).
package fr.aquasys.daeau.quality.domain.output

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import fr.aquasys.daeau.quality.model.Qualitometer
import org.joda.time.DateTime
import play.api.libs.json.{JodaWrites, JsObject, Json, Writes}

case class QualitometerStatOutput(qualitometer: Qualitometer, operationCount: Int, firstOperationDate: Option[DateTime],
                                  lastOperationDate: Option[DateTime])

object QualitometerStatOutput {
  // Dates are written as their epoch milliseconds
  implicit val dateTimeNumberWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites

  implicit val writes: Writes[QualitometerStatOutput] = Writes { o =>
    Json.toJson(o.qualitometer).as[JsObject] ++ Json.obj("operationCount" -> o.operationCount,
      "firstOperationDate" -> o.firstOperationDate, "lastOperationDate" -> o.lastOperationDate)
  }

  val parser: RowParser[QualitometerStatOutput] =
    Qualitometer.parser ~ get[Int]("nboperations") ~ get[Option[DateTime]]("premiereoperation") ~
      get[Option[DateTime]]("derniereoperation") map {
      case qualitometer ~ count ~ first ~ last => QualitometerStatOutput(qualitometer, count, first, last)
    }
}
