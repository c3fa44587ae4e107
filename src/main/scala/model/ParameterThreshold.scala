/*
 * Holds the thresholds of one parameter row, and its companion gives an anorm parser for
 * analyses_seuils rows and a JSON read of a threshold list's code and type pair.
 */
package model

import anorm.SqlParser._
import anorm.{RowParser, ~}
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

/**
 * The thresholds of one parameter in a threshold list, one row of analyses_seuils.
 */
case class ParameterThreshold(parameterCode: Option[String],
                              unit: Option[String],
                              threshold1: Option[Double],
                              threshold2: Option[Double],
                              threshold3: Option[Double],
                              threshold4: Option[Double],
                              thresholdType: Int,
                              listType: Option[String],
                              stationType: Option[String],
                              frType: Option[Double],
                              elementCode: Option[String],
                              seasonality: Option[Double],
                              fishCode: Option[Int],
                              calciumClass: Option[Int],
                              ph: Option[Double])

object ParameterThreshold {
  /**
   * Fourteen of the fifteen columns are read as Option, so SQL null becomes None; typeseuil alone
   * is a plain Int, so a row where it is null fails to parse rather than yielding a threshold.
   */
  val parser: RowParser[ParameterThreshold] = {
    // Names must match the selected columns exactly: codeparametre goes to parameterCode, and
    // typeliste goes to listType, whose value ThresholdUtil accepts in either the number or the
    // letter form.
    get[Option[String]]("codeparametre") ~
      get[Option[String]]("codeunite") ~
      get[Option[Double]]("seuil1") ~
      get[Option[Double]]("seuil2") ~
      get[Option[Double]]("seuil3") ~
      get[Option[Double]]("seuil4") ~
      get[Int]("typeseuil") ~
      get[Option[String]]("typeliste") ~
      get[Option[String]]("typestation") ~
      get[Option[Double]]("typefr") ~
      get[Option[String]]("codeelement") ~
      get[Option[Double]]("saisonnalite") ~
      get[Option[Int]]("codepiscicole") ~
      get[Option[Int]]("classecalcium") ~
      get[Option[Double]]("ph") map {
      // Values bind by position along the left-nested ~ pairs, so this pattern, the get chain and
      // the constructor call below must keep one order of fifteen fields.
      case parameterCode ~ unit ~ threshold1 ~ threshold2 ~ threshold3 ~ threshold4 ~ thresholdType ~ listType ~
        stationType ~ frType ~ elementCode ~ seasonality ~ fishCode ~ calciumClass ~ ph =>
        ParameterThreshold(parameterCode, unit, threshold1, threshold2, threshold3, threshold4, thresholdType, listType,
          stationType, frType, elementCode, seasonality, fishCode, calciumClass, ph)
    }
  }

  /**
   * A threshold list's code ("id") and type ("type"), both required.
   */
  implicit val thresholdIdTypeRead: Reads[(Int, String)] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "type").read[String]
    ).tupled
}
