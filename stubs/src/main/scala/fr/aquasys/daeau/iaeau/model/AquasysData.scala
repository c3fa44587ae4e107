// Stand-in for the maker's IAEau client library (fr.aquasys.daeau.iaeau): a data table (a "file")
// sent to or answered by IAEau, its columns and its rows of cells.
package fr.aquasys.daeau.iaeau.model

import play.api.libs.json.{Json, OFormat}

case class AquasysDataColumn(column: Int, name: String, dataFormat: String, id: Int)

object AquasysDataColumn {
  implicit val format: OFormat[AquasysDataColumn] = Json.format[AquasysDataColumn]
}

case class AquasysData(id: Int, name: Option[String], columns: Seq[AquasysDataColumn], fileName: Option[String],
                       data: Seq[Seq[IAVal]])

object AquasysData {
  implicit val format: OFormat[AquasysData] = Json.format[AquasysData]
}
