// Stand-in for the maker's data access library (qualitometer hydrological entity links): injected, never called.
package fr.aquasys.daeau.quality.itf

import javax.inject.Inject

class QualitometerHydrologicalEntityDao @Inject()()
