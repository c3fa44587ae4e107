/*
 * Holds the optional criteria and requesting user for an indices search, with a JSON format so it
 * can be read from and written to JSON.
 */
package domain.input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json._

/**
 * Every criterion except stations and user is optional, and stations defaults to an empty sequence
 * when built in Scala.
 */
case class SearchIndicesInput(parameter: Option[String],
                              qualitometer: Option[String],
                              unit: Option[String],
                              method: Option[String],
                              producer: Option[Int],
                              status: Option[String],
                              qualification: Option[String],
                              startDate: Option[DateTime],
                              endDate: Option[DateTime],
                              selectionResults: Option[Seq[String]],
                              stations: Seq[String] = Seq(),
                              user: String)

object SearchIndicesInput {

  /**
   * Jsonx derives this format from the field list, so adding or renaming a field changes the JSON
   * keys it expects.
   */
  implicit val format: Format[SearchIndicesInput] = Jsonx.formatCaseClass[SearchIndicesInput]

}
