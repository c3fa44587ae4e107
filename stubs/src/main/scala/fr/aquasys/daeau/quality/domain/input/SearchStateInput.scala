// Stand-in for the maker's data access library (quality state search): the period and the
// stations whose states are searched; an absent field does not filter.
package fr.aquasys.daeau.quality.domain.input

import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.{Format, JodaWrites, Json, Writes}

case class SearchStateInput(startDate: Option[DateTime], endDate: Option[DateTime], stations: Option[Seq[Double]])

object SearchStateInput {
  // Dates are written as their epoch milliseconds
  implicit val dateTimeNumberWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites

  implicit val format: Format[SearchStateInput] = Json.format[SearchStateInput]
}
