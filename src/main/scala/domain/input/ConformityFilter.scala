/*
 * Defines a JSON-bound conformity filter and a reader that pairs such a filter with the user name
 * sent alongside it.
 */
package domain.input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{ JsPath, Reads }

case class ConformityFilter(job: String,
                            jobId: Option[Long],
                            jobStartDate: DateTime,
                            jobEndDate: DateTime,
                            threshold: Option[Int],
                            campaign: Option[Double],
                            conformitySandre: Option[Boolean],
                            outliers: Option[Boolean],
                            stations: Seq[Int])

object ConformityFilter {
  /**
   * Derived format used for the nested "filter" object below; it must be declared first so it is
   * initialised before userFilterRead uses it.
   */
  implicit val conformityFilterFormat = Jsonx.formatCaseClass[ConformityFilter]

  /**
   * Expects a body shaped like {"user": ..., "filter": {...}}; a missing or mistyped key in either
   * makes the read fail.
   */
  val userFilterRead: Reads[(String, ConformityFilter)] = (
    (JsPath \ "user").read[String] and
    (JsPath \ "filter").read[ConformityFilter]
  ).tupled
}
