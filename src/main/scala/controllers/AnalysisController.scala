/*
 * Answers JSON analysis requests with JSON strings. Each handler first validates the message with
 * a Reads; on failure it logs the errors and returns {"error":400}. Otherwise it resolves the
 * station through the qualitometer DAO and hands the work to the analysis or sample DAO. Create
 * and update need a BSS code found from the station code, and create also needs the sample of the
 * given operation; if either is missing, the handler logs it and returns {"error":404}. Results
 * are wrapped under the keys insert and id, update, or delete.
 */
package controllers

import javax.inject.Inject

import dao.itf.{AnalysisDao, SampleDao, ThresholdDao}
import domain.input.{AnalysisInput, ParameterInput}
import domain.output.IndicatorResultOutput
import fr.aquasys.daeau.quality.itf.QualitometerDao
import fr.aquasys.rabbitmq.util.LogUtil
import model.Analysis
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._

/**
 * The leading implicit marks every parameter in this list as implicit, so all five dependencies
 * are also in implicit scope inside the class.
 */
class AnalysisController @Inject()(
                                    implicit analysisDao : AnalysisDao,
                                    sampleDao: SampleDao,
                                    thresholdDao: ThresholdDao,
                                    qualitometerDao: QualitometerDao,
                                    logUtil: LogUtil
                                  ) {

  /**
   * Reads a delete message as (idStation, idOperation, idAnalysis), all as Doubles; a missing or
   * non-numeric field gives a JsError and so the 400 reply.
   */
  val deleteRead : Reads[(Double, Double, Double)] = (
    (JsPath \ "idStation").read[Double] and
    (JsPath \ "idOperation").read[Double] and
    (JsPath \ "idAnalysis").read[Double]
  ).tupled

  def getStationsByParameterDetection(message: JsValue): String = {
    message.validate[ParameterInput].fold(
      errors => {
        logUtil.error("Error validate Json to get qualitometers by parameters code :\n" + JsError.toJson(errors).toString())
        Json.obj("error" -> 400).toString()
      },
      parameterInput => {
        // Only the qualitometers returned for the request's user are passed on, so the station
        // search is limited to that set.
        val qualitometers = qualitometerDao.getAll(parameterInput.user)
        val stations = analysisDao.getStationByParameters(qualitometers, parameterInput.parameters)
        logUtil.info(stations.length + " are found with parameters : " + parameterInput.parameters.mkString(","))
        Json.toJson(stations).toString()
      }
    )
  }

  def getQualityIndicatorsResults(message: JsValue): String = {
    // The tuple's first element is the qualitometer id and its second is the list of parameter
    // codes.
    message.validate[(Int, Seq[Int], String)](IndicatorResultOutput.indicatorResultsInputRead).fold(
      errors => {
        logUtil.error("Error validate Json to get parameters and qualitometer id :\n" + JsError.toJson(errors).toString())
        Json.obj("error" -> 400).toString()
      },
      read => {

        val id : Int = read._1
        val parameters : Seq[Int] = read._2
        // The qualitometer must exist because its code, as well as its id, is passed to
        // getIndicatorResults.
        qualitometerDao.get(id) match {
          case Some(qualitometer) =>
            Json.toJson(analysisDao.getIndicatorResults(id, qualitometer.code, parameters)).toString()
          case None =>
            logUtil.error("Can't find qualitometer " + id)
            Json.obj("error" -> 404).toString()
        }
      }
    )
  }

  def create(message : JsValue) : String = {
    message.validate[(AnalysisInput, Double, Int)](AnalysisInput.insertRead).fold(
      errors => {
        logUtil.error("Error validate Json to get qualitometers by parameters code :\n" + JsError.toJson(errors).toString())
        Json.obj("error" -> 400).toString()
      },
      read => {
        val analysis : AnalysisInput = read._1
        val stationCode = read._2
        val operationId = read._3
        // The BSS code is looked up before the sample, so an unknown station gives 404 without a
        // sample lookup.
        val qualitometerOptBss = qualitometerDao.getBSSCode(stationCode)
        qualitometerOptBss match {
          case Some(bss) =>
            val sampleOpt = sampleDao.findByOperation(stationCode, operationId)
            sampleOpt match {
              case Some(sample) =>
                val result: (Double, Int) = analysisDao.create(bss, stationCode, sample.id, analysis)
                // The DAO tuple is (id, insert count), so a result of (12.0, 1) is sent as
                // {"insert":1,"id":12.0}.
                Json.obj("insert" -> result._2, "id" -> result._1).toString()
              case None =>
                logUtil.error("Can't find sample for operation " + operationId + " for qualitometer " + stationCode)
                Json.obj("error" -> 404).toString()
            }
          case None =>
            logUtil.error("Can't find qualitometer " + stationCode)
            Json.obj("error" -> 404).toString()
        }
      }
    )
  }

  def update(message : JsValue) : String = {
    message.validate[(Analysis, Double)](Analysis.updateRead).fold(
      errors => {
        logUtil.error("Error validate Json to get qualitometers by parameters code :\n" + JsError.toJson(errors).toString())
        Json.obj("error" -> 400).toString()
      },
      read => {
        val analysis = read._1
        val stationCode = read._2
        val qualitometerOptBss = qualitometerDao.getBSSCode(stationCode)
        qualitometerOptBss match {
          case Some(bss) =>
            // The DAO's update count is returned as it is, under the key update.
            val result : Int = analysisDao.updateAnalysis(bss, analysis)
            Json.obj("update" -> result).toString()
          case None =>
            logUtil.error("Can't find qualitometer " + stationCode)
            Json.obj("error" -> 404).toString()
        }
      }
    )
  }

  def delete(message : JsValue) : String = {
    message.validate[(Double, Double, Double)](deleteRead).fold(
      errors => {
        logUtil.error("Error validate Json to delete analysis:\n" + JsError.toJson(errors).toString())
        Json.obj("error" -> 400).toString()
      },
      read => {
        val idStation = read._1
        val idOperation = read._2
        val idAnalysis = read._3
        // Unlike create and update, delete does no qualitometer lookup, so it never replies 404;
        // the DAO's result is returned under the key delete.
        val res = analysisDao.delete(idStation, idOperation, idAnalysis)
        Json.obj("delete" -> res).toString()
      }
    )
  }

}
