// Stand-in for the maker's station library (query parameters of "get all stations"): lightMode asks
// for the light JSON of each station.
package fr.aquasys.daeau.station.domain.input

import play.api.libs.json.{JsPath, Reads}

case class GetAllQueryParams(lightMode: Option[Boolean])

object GetAllQueryParams {
  implicit val reads: Reads[GetAllQueryParams] = (JsPath \ "lightMode").readNullable[Boolean].map(GetAllQueryParams(_))
}
