// Stand-in for the maker's station library (station types): each station type name has a numeric
// code; StationTypeCode gives the code of a name, StationType the name of a code ("" if unknown).
package fr.aquasys.utils

import play.api.libs.json.{Json, OWrites}

case class StationTypeParam(code: Int, name: String)

object StationTypeParam {
  implicit val writes: OWrites[StationTypeParam] = Json.writes[StationTypeParam]
}

object StationTypeUtil {
  val QUALITY = "quality"
  val PIEZOMETRY = "piezometry"
  val HYDROMETRY = "hydrometry"
  val PLUVIOMETRY = "pluviometry"
  val INSTALLATION = "installation"

  val getParams: Seq[StationTypeParam] = Seq(QUALITY, PIEZOMETRY, HYDROMETRY, PLUVIOMETRY, INSTALLATION)
    .zipWithIndex.map { case (name, index) => StationTypeParam(index + 1, name) }

  def StationTypeCode(stationType: String): Int = getParams.find(_.name == stationType).map(_.code).getOrElse(0)

  def StationType(code: String): String = getParams.find(_.code.toString == code).map(_.name).getOrElse("")
}
