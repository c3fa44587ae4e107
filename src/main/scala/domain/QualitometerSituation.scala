package domain

import play.api.libs.json._

/**
 * A qualitometer's number of operations per year: each entry of years is [year, count].
 */
case class QualitometerSituation(id: Double, years: Seq[Seq[Int]]) {
  // This situation's JSON, as a string
  def toStringLight: String = Json.toJson(this).toString()
}

object QualitometerSituation {
  implicit val writes: OWrites[QualitometerSituation] = Json.writes[QualitometerSituation]
}
