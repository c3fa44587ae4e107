// Stand-in for the maker's data access library (qualitometer events): injected, never called.
package fr.aquasys.daeau.quality.itf

import javax.inject.Inject

class QualitometerEventDao @Inject()()
