// Stand-in for the maker's data access library (qualitometer aquifer links): injected, never called.
package fr.aquasys.daeau.quality.itf

import javax.inject.Inject

class QualitometerAquiferDao @Inject()()
