// Stand-in for the maker's data access library (campaign parameters): a parameter planned for a
// campaign, one row of the stand-in table campagnes_parametres.
package fr.aquasys.daeau.campaign.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}

case class CampaignParameter(campaignId: Double, parameterCode: Option[String])

object CampaignParameter {
  val parser: RowParser[CampaignParameter] =
    get[Double]("codecampagne") ~ get[Option[String]]("codeparametre") map {
      case campaignId ~ parameterCode => CampaignParameter(campaignId, parameterCode)
    }
}
