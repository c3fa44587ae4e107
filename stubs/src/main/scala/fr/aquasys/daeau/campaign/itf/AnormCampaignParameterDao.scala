// Stand-in for the maker's data access library (campaign parameters DAO): reads the stand-in table
// campagnes_parametres (codecampagne, codeparametre).
package fr.aquasys.daeau.campaign.itf

import anorm._
import fr.aquasys.daeau.campaign.model.CampaignParameter
import javax.inject.Inject
import play.api.db.Database

class AnormCampaignParameterDao @Inject()(database: Database) extends CampaignParameterDao {
  override def get(campaignId: Double): Seq[CampaignParameter] = database.withConnection { implicit c =>
    SQL("select codecampagne, codeparametre from campagnes_parametres where codecampagne = {campaignId}")
      .on("campaignId" -> campaignId).as(CampaignParameter.parser.*)
  }
}
