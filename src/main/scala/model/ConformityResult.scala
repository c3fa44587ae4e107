/*
 * Reads four positional IAVal entries into a ConformityResult: the first three values fill the
 * numeric fields, and the fourth entry's text becomes the error list.
 */
package model

import fr.aquasys.daeau.iaeau.model.IAVal

case class ConformityResult (stationId : Double,
                             numSample : Double,
                             numAnalyse : Double,
                             errors : Seq[String]) {

}

object ConformityResult {
  def toResult(iaResult : Seq[IAVal]) : ConformityResult = {
    // Requires at least four entries; an absent value becomes -1.
    val id = iaResult.head.value.getOrElse(-1)
    val numSample = iaResult(1).value.getOrElse(-1)
    val numAnalyse = iaResult(2).value.getOrElse(-1)

    val errors = iaResult(3).text.getOrElse("NA")
    if (errors == "NA") {
      ConformityResult(id, numSample, numAnalyse, Seq())
    }else {
      // Drop the trailing separator before splitting
      val sub = errors.substring(0, errors.length-1)
      // For example, "a,b," is cut to "a,b" and becomes Seq("a", "b").
      val splitErrors = sub.split(',')
      ConformityResult(id, numSample, numAnalyse, splitErrors)
    }
  }
}
