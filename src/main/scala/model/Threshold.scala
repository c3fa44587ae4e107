/*
 * Represents a threshold list row and gives it a JSON format, an anorm parser and a rewrite of its
 * type into the number form.
 */
package model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.Format
import utils.ThresholdUtil

/**
 * A threshold list, one row of analyses_seuils_titres.
 */
case class Threshold(code: Int,
                     thresholdType: Option[String],
                     name: Option[String],
                     status: Option[Int],
                     comment: Option[String],
                     referenceCode: Option[String],
                     creationDate: Option[DateTime] = None,
                     updateDate: Option[DateTime] = None,
                     author: Option[String] = None,
                     project: Option[String] = None)

object Threshold {
  implicit val format: Format[Threshold] = Jsonx.formatCaseClass[Threshold]

  /**
   * Only code is required, so a null code fails the row, while null in any other column gives
   * None; the column champ feeds thresholdType and libelle feeds name.
   */
  val parser: RowParser[Threshold] = {
    get[Int]("code") ~
      get[Option[String]]("champ") ~
      get[Option[String]]("libelle") ~
      get[Option[Int]]("statut") ~
      get[Option[String]]("commentaire") ~
      get[Option[String]]("codereference") ~
      get[Option[DateTime]]("datecreation") ~
      get[Option[DateTime]]("datemodification") ~
      get[Option[String]]("auteur") ~
      get[Option[String]]("projet") map {
      case code ~ thresholdType ~ name ~ status ~ comment ~ referenceCode ~ creationDate ~ updateDate ~ author ~ project =>
        Threshold(code, thresholdType, name, status, comment, referenceCode, creationDate, updateDate, author, project)
    }
  }

  /**
   * The same threshold with its type in the number form (see ThresholdUtil); no type stays None.
   */
  def toThresholdWithCorrectType(threshold: Threshold): Threshold =
    // Mapping over the Option keeps a missing type as None instead of the "0" that
    // getThresholdType(None) would give. Some("B") becomes Some("1"), Some("1") stays Some("1"),
    // and text outside both forms, such as Some("X1"), is kept unchanged.
    threshold.copy(thresholdType = threshold.thresholdType.map(t => ThresholdUtil.getThresholdType(Some(t))))
}
