// Stand-in for the maker's station library (landmark links): injected, never called.
package fr.aquasys.daeau.station.links.landmark

import javax.inject.Inject

class StationLandmarkDao @Inject()()
