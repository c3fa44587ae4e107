// Stand-in for the maker's data access library (station reference): a station given by its code.
package fr.aquasys.daeau.quality.domain

import play.api.libs.json.{JsPath, Reads}

case class Station(code: String)

object Station {
  implicit val reads: Reads[Station] = (JsPath \ "code").read[String].map(Station(_))
}
