// Stand-in for the maker's data access library (campaign parameters DAO): the parameters planned
// for a campaign.
package fr.aquasys.daeau.campaign.itf

import com.google.inject.ImplementedBy
import fr.aquasys.daeau.campaign.model.CampaignParameter

@ImplementedBy(classOf[AnormCampaignParameterDao])
trait CampaignParameterDao {
  /** The parameters planned for the campaign. */
  def get(campaignId: Double): Seq[CampaignParameter]
}
