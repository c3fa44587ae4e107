/*
 * Loads campaigns with Anorm, each query borrowing a connection for its duration and mapping every
 * row through Campaign.parser. Both keep only type 3 campaigns still in force.
 */
package dao

import javax.inject.Inject

import anorm._

import dao.itf.CampaignDao
import domain.Campaign
import play.api.db.Database

class AnormCampaignDao @Inject() (database: Database) extends CampaignDao {

  override def getQualitometerCampaigns(): Seq[Campaign] = {
    database.withConnection { implicit c =>
      // The end date is DD/MM/YYYY text and now() is truncated to a day, so a campaign ending
      // today is excluded.
      SQL"""select * from campagnes where typecampagne = 3 and (datefinapplication is null
                 or to_date(datefinapplication, 'DD/MM/YYYY')  > to_date(to_char(now(), 'DD/MM/YYYY'), 'DD/MM/YYYY'))""".
        as(Campaign.parser *)
    }
  }

  override def getQualitometerCampaignsByStation(id: Double): Seq[Campaign] = {
    database.withConnection { implicit c =>
      // $id is bound; campagnes_sites links campaigns to stations.
      SQL"""select * from campagnes where codecampagne in (select codecampagne from campagnes_sites
                 where codesite = $id) and typecampagne = 3 and (datefinapplication is null
                 or to_date(datefinapplication, 'DD/MM/YYYY')  > to_date(to_char(now(), 'DD/MM/YYYY'), 'DD/MM/YYYY'))""".
        as(Campaign.parser *)
    }
  }
}
