package controllers

import javax.inject.Inject

import dao.itf.SampleDao
import domain.input.SampleInput
import fr.aquasys.rabbitmq.util.LogUtil
import model.Sample
import play.api.libs.json.{JsError, JsValue, Json}

/**
  * Implemented sample controller methods
  *
  * @param sampleDao : DAO for sample services
  * @param logUtil   : Utility object for log action
  */
class SampleController @Inject()(implicit sampleDao: SampleDao, logUtil: LogUtil) {

  /**
    * GET sample
    *
    * @param message : queue message
    * @return : json response
    */
  def getSample(message: JsValue): String = {
    // Sample.sampleReads gives a (qualitometer, sample) pair. The first element is the
    // qualitometer and the second the sample number, matching the order find takes.
    message.validate[(Int, Int)](Sample.sampleReads).fold(
      error => {
        logUtil.error(s"Error validate Json to get sample :\n${JsError.toJson(error).toString()}")
        // Failures are answered as a JSON string with an HTTP-style code in "error" rather than
        // thrown, so the queue caller always gets a body.
        Json.obj("error" -> 400).toString
      }, sample =>
        sampleDao.find(sample._1, sample._2) match {
          case Some(sampleResult) =>
            logUtil.info(s"Sample ${sample._2} for qualitometer ${sample._1} found ")
            Json.toJson(sampleResult).toString()
          case None =>
            logUtil.error(s"Sample ${sample._2} for qualitometer ${sample._1} not found ")
            Json.obj("error" -> 404).toString
        }
    )
  }

  /**
    * POST create sample
    *
    * @param message : queue message
    * @return : json response
    */
  def create(message: JsValue): String = {
    // The sample is built with id 0. The id logged comes from insert's result.
    message.validate[SampleInput].fold(
      valid = sampleInput => sampleDao.insert(
        Sample(0, sampleInput.qualitometer, sampleInput.startDate, sampleInput.startHour, sampleInput.operation)
      ) match {
        case Some(id) =>
          logUtil.info(s"Create sample $id for qualitometer " + sampleInput.qualitometer)
          Json.obj("id" -> id).toString()
        // insert returning None is reported as 500.
        case None =>
          logUtil.error(s"Error to create sample for qualitometer ${sampleInput.qualitometer}")
          Json.obj("error" -> 500).toString()
      },
      invalid = errors => {
        logUtil.info("Error validate json to create sample : " + JsError.toJson(errors).toString())
        Json.obj("error" -> 400).toString()
      }
    )
  }

  /**
    * GET all samples of a station
    *
    * @param message : queue message
    * @return : json response
    */
  def getAllByStation(message: JsValue): String = {
    // Sample.idRead reads a single station id from the message.
    message.validate[Int](Sample.idRead).fold(
      error => {
        logUtil.error(s"Error validate Json to get samples :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString
      }, id => Json.toJson(sampleDao.getAllByStation(id)).toString
    )
  }

}
