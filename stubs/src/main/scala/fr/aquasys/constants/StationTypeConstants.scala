// Stand-in for the maker's station library (constants): the qualitometer station type and the two
// rights answers that CommonReadUtil.getAllowedStations gives besides a list of station ids.
package fr.aquasys.constants

object StationTypeConstants {
  val TYPE_STATION_QUALITO = "quality"
  val ALL = "ALL"
  val FORBIDEN = "FORBIDEN"
}
