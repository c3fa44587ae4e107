/*
 * Defines an all-optional input record for a superposition request and the JSON codecs that read
 * it. The implicit case-class format also serves the tupled reader, which pairs the record with a
 * user name.
 */
package domain.input

import org.joda.time.DateTime

import play.api.libs.functional.syntax._
import play.api.libs.json._
import ai.x.play.json.Jsonx

/**
 * Every one of the 32 fields is an Option, so absent JSON keys decode to None instead of failing.
 */
case class SuperpositionInput(listType: Option[Double], listCode: Option[Double], title: Option[String],
                              startDate: Option[DateTime], endDate: Option[DateTime], horizon: Option[Double],
                              grouping: Option[Double], parameter: Option[String], unit: Option[String], thresholdType: Option[Double],
                              displayType: Option[Double], categoryList: Option[Double], researchType: Option[Double], threshold: Option[Double],
                              thresholdLevel: Option[String], selection: Option[String], dataSupThreshold: Option[String], quantificationControl: Option[Boolean],
                              status: Option[String], qualification: Option[String], support: Option[String], stage: Option[Double],
                              protocol: Option[String], producer: Option[Double], updateLogin: Option[String], updateDate: Option[DateTime],
                              filterCode: Option[String], laboratoryCode: Option[Double], network: Option[String], qualitometerId: Option[Int],
                              stationType: Option[Int], method: Option[String])

object SuperpositionInput {
  /**
   * Jsonx handles the 32 fields, beyond the 22 that Play's own format macro accepts; being
   * implicit, the reader below finds it.
   */
  implicit val superpositionInputFormat = Jsonx.formatCaseClass[SuperpositionInput]

  /**
   * Needs both keys: {"user":"a","superpositionInput":{}} yields ("a", an all-None input), and a
   * missing key gives a JsError. Not implicit, so callers pass it explicitly.
   */
  val superpositionInputRead: Reads[(String, SuperpositionInput)] = (
    (JsPath \ "user").read[String] and
    (JsPath \ "superpositionInput").read[SuperpositionInput]
    ).tupled
}
