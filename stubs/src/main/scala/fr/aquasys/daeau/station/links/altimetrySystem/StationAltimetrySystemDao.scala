// Stand-in for the maker's station library (altimetry system links): injected, never called.
package fr.aquasys.daeau.station.links.altimetrySystem

import javax.inject.Inject

class StationAltimetrySystemDao @Inject()()
