// Stand-in for the maker's IAEau client library (fr.aquasys.daeau.iaeau): one cell of an IAEau
// data table, a number or a text.
package fr.aquasys.daeau.iaeau.model

import play.api.libs.functional.syntax._
import play.api.libs.json._

case class IAVal(number: Option[Double], text: Option[String]) {
  def this(text: String) = this(None, Some(text))

  // Not an Option[Double]: model.ConformityResult reads value.getOrElse(-1) as a Double.
  def value: IAVal.Number = IAVal.Number(number)
}

object IAVal {
  def apply(value: Option[Double]): IAVal = IAVal(value, None)

  case class Number(toOption: Option[Double]) {
    def getOrElse(default: Double): Double = toOption.getOrElse(default)

    def map[B](f: Double => B): Option[B] = toOption.map(f)
  }

  implicit val format: Format[IAVal] = (
    (JsPath \ "value").formatNullable[Double] and
      (JsPath \ "text").formatNullable[String]
    )((value, text) => new IAVal(value, text), unlift(IAVal.unapply))
}
