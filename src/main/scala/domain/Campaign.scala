package domain

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json._

/**
 * A row of campagnes, with the columns the project's SQL names. endDate is the text end date
 * (DD/MM/YYYY) that the open-campaign filter parses.
 */
case class Campaign(id: Double,
                    campaignType: Option[Int],
                    endDate: Option[String],
                    contributorCode: Option[String],
                    updateLogin: Option[String])

object Campaign {
  implicit val writes: OWrites[Campaign] = Json.writes[Campaign]

  // Reads {"id": 12} into 12.0
  val qualitometerCampaignsReads: Reads[Double] = (JsPath \ "id").read[Double]

  val parser: RowParser[Campaign] = {
    get[Double]("codecampagne") ~
      get[Option[Int]]("typecampagne") ~
      get[Option[String]]("datefinapplication") ~
      get[Option[String]]("codeintervenant") ~
      get[Option[String]]("loginmaj") map {
      case id ~ campaignType ~ endDate ~ contributorCode ~ updateLogin =>
        Campaign(id, campaignType, endDate, contributorCode, updateLogin)
    }
  }
}
