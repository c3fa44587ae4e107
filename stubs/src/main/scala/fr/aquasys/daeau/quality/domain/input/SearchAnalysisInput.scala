// Stand-in for the maker's data access library (analysis search criteria): the stations to read,
// the sample-date period and the parameters kept; an absent (or empty) filter keeps everything.
package fr.aquasys.daeau.quality.domain.input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json.{Format, JodaWrites, Writes}
import play.api.libs.json.JodaReads._

case class SearchAnalysisInput(startDate: Option[DateTime] = None,
                               endDate: Option[DateTime] = None,
                               user: String,
                               qualitometerIds: Seq[Int] = Seq(),
                               stations: Seq[Double] = Seq(),
                               lightMode: Option[Boolean] = None,
                               parameters: Option[Seq[String]] = None)

object SearchAnalysisInput {
  // Dates are written as their epoch milliseconds
  implicit val dateTimeNumberWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites

  implicit val format: Format[SearchAnalysisInput] = Jsonx.formatCaseClassUseDefaults[SearchAnalysisInput]
}
