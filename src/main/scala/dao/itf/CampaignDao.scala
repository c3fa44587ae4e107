package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormCampaignDao
import domain.Campaign

/**
 * Guice binds this trait to AnormCampaignDao unless a module overrides it.
 */
@ImplementedBy(classOf[AnormCampaignDao])
trait CampaignDao {
  /**
    * @return the list of campaign of all qualitometers
    */
  def getQualitometerCampaigns(): Seq[Campaign]

  /**
    * @param id the station id
    * @return the list of campaign of a station id
    */
  def getQualitometerCampaignsByStation(id: Double): Seq[Campaign]
}
