package utils

/**
 * A threshold type (champ of analyses_seuils_titres, typeliste of analyses_seuils) is a number from
 * 0 to 25, stored in one of two forms: its number as text ("0", "1", ...), the form written and
 * answered, or, in older rows, one letter ("A" for 0, "B" for 1, ...). Both functions accept either
 * form; no type means type 0, and any other text is kept as it is.
 */
object ThresholdUtil {

  private def number(thresholdType: Option[String]): Option[Int] = thresholdType match {
    case None => Some(0)
    case Some(t) if t.matches("\\d{1,2}") && t.toInt < 26 => Some(t.toInt)
    case Some(t) if t.matches("[A-Z]") => Some(t.head - 'A')
    case _ => None
  }

  /** The number form: Some("B") or Some("1") gives "1", None gives "0". */
  def getThresholdType(thresholdType: Option[String]): String =
    number(thresholdType).map(_.toString).getOrElse(thresholdType.get)

  /** The letter form: Some("1") or Some("B") gives "B", None gives "A". */
  def getThresholdTypeChar(thresholdType: Option[String]): String =
    number(thresholdType).map(n => ('A' + n).toChar.toString).getOrElse(thresholdType.get)
}
