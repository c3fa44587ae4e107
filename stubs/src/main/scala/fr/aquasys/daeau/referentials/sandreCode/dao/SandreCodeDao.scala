// Stand-in for the maker's referentials library (Sandre codes): injected, never called.
package fr.aquasys.daeau.referentials.sandreCode.dao

import javax.inject.Inject

class SandreCodeDao @Inject()()
