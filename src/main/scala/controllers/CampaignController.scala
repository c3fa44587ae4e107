package controllers

import javax.inject.{Inject, Singleton}

import dao.itf.CampaignDao
import domain.Campaign._
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsError, JsValue, Json}

/**
  * Define all campaign actions
  * @param logUtil use to display log message
  * @param campaignDao get informations from data base
  */
@Singleton
class CampaignController @Inject()(logUtil: LogUtil, campaignDao: CampaignDao) {

  /**
    * Get all qualitometer campaigns row by station
    * @return all campaigns
    */
  def getQualitometerCampaignsByStation(message: JsValue): String = {
    // An invalid message is logged and answered with a JSON error 400 string, never thrown.
    message.validate[Double](qualitometerCampaignsReads).fold(
      error => {
        logUtil.error("Error validate Json to get Campaigns \n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      id => {
        val result = campaignDao.getQualitometerCampaignsByStation(id)
        Json.toJson(result).toString()
      }
    )
  }

  /**
    * Get all qualitometer campaigns
    * @return all campaigns
    */
  def getQualitometerCampaigns(message: JsValue): String = {
    // The message is not read; every campaign is returned.
    Json.toJson(campaignDao.getQualitometerCampaigns()).toString()
  }
}
