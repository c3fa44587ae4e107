/*
 * Reads one threshold-list row into a parameter code, a unit and up to four bounds, every field
 * optional.
 */
package domain

import anorm.SqlParser._
import anorm.{RowParser, ~}

/**
 * The bounds of one parameter in a threshold list (a row of analyses_seuils), for the format
 * conformity controls.
 */
case class ThresholdFormatConformity(parameterCode: Option[String],
                                     unit: Option[String],
                                     threshold1: Option[Double],
                                     threshold2: Option[Double],
                                     threshold3: Option[Double],
                                     threshold4: Option[Double])

object ThresholdFormatConformity {
  /**
   * Each column is read as an Option, so a null gives None and only an absent column fails the
   * parse. seuil1 to seuil4 fill threshold1 to threshold4 in that order.
   */
  val parser: RowParser[ThresholdFormatConformity] = {
    get[Option[String]]("codeparametre") ~
      get[Option[String]]("codeunite") ~
      get[Option[Double]]("seuil1") ~
      get[Option[Double]]("seuil2") ~
      get[Option[Double]]("seuil3") ~
      get[Option[Double]]("seuil4") map {
      case parameterCode ~ unit ~ threshold1 ~ threshold2 ~ threshold3 ~ threshold4 =>
        ThresholdFormatConformity(parameterCode, unit, threshold1, threshold2, threshold3, threshold4)
    }
  }
}
