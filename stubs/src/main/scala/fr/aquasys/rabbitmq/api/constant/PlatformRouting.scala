// Stand-in for the maker's messaging library (routing keys of the platform's referential and
// station services that this service calls). Plain rule: the service's name, a dot, then the
// constant's name in lower case. platform.PlatformServices answers them.
package fr.aquasys.rabbitmq.api.constant

object ReferentialRouting {
  val PARAMETER_ALL_READ = "referential.parameter_all_read"
}

object StationRouting {
  val STATION_CONTRIBUTOR_LINK_ALL_READ = "station.station_contributor_link_all_read"
  val STATION_NETWORK_LINK_ALL_READ = "station.station_network_link_all_read"
}
