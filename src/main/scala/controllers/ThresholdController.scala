/*
 * Request handlers that each take a JSON message, read or update thresholds through the injected
 * ThresholdDao, and return a JSON string. Input that fails validation is not thrown: the handler
 * answers with an error-code object, logging it in some handlers. getParameterThreshold merges a
 * threshold's own parameter thresholds with those of its child thresholds.
 */
package controllers

import javax.inject.{Inject, Singleton}

import dao.itf.ThresholdDao
import domain.input.ThresholdUpdateInput
import domain.output.ParameterThresholdOutput
import fr.aquasys.rabbitmq.util.LogUtil
import model.ParameterThreshold._
import model.Threshold
import model.Threshold._
import play.api.libs.json.{JsError, JsSuccess, JsValue, Json}
import utils.ErrorUtil._

@Singleton
class ThresholdController @Inject() (implicit thresholdDao: ThresholdDao,
                                     logUtil: LogUtil) {

  /**
   * The message is ignored; every threshold from the DAO is returned.
   */
  def getThreshold (message: JsValue): String ={
    Json.toJson(thresholdDao.getAll).toString()
  }

  def get(message: JsValue): String = {
    // The message must validate as an (Int, String) pair, used as the threshold id and its type.
    message.validate[(Int, String)].fold(
      error => {
        logUtil.error(s"Can't get quality threshold :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      idType => {
        Json.toJson(thresholdDao.get(idType._1, Some(idType._2))).toString()
      }
    )
  }

  def getParameterThreshold (message: JsValue): String = {
    message.validate[(Int, String)].fold(
      error => {
        logUtil.error(s"Can't get quality threshold :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      idType => {
        // The id is passed as a String here; a null result means no children, so only the
        // threshold's own parameter thresholds are returned.
        val parentsThresholds = thresholdDao.getByParent(idType._1.toString, Some(idType._2))
        var result = Seq[ParameterThresholdOutput]()

        if(parentsThresholds == null){
          result = thresholdDao.findParameterThresholds(idType._1, Some(idType._2)).map(ParameterThresholdOutput.toParameterThresholdOutput(_))
        }
        else{
          // Each child is queried with its own code and type, so the children's parameter
          // thresholds follow the parent's own in the result.
          val childsParameterThreshold = parentsThresholds.flatMap(threshold =>
            thresholdDao.findParameterThresholds(threshold.code, threshold.thresholdType)
          )
          // Parameter thresholds coming from child thresholds are flagged as such
          result = thresholdDao.findParameterThresholds(idType._1, Some(idType._2)).map(ParameterThresholdOutput.toParameterThresholdOutput(_)) ++
            childsParameterThreshold.map(ParameterThresholdOutput.toParameterThresholdOutput (_, Some(true)))
        }

        Json.toJson(result)
      }.toString()
    )
  }

  def updateThreshold(message: JsValue): String = {
    message.validate[Threshold] match {
      case threshold: JsSuccess[Threshold] =>
        // Only thresholds whose code already exists are updated; an unknown code or invalid JSON
        // both yield error 401, and "insert" is always 0.
        thresholdDao.get(threshold.get.code) match {
          case Some(_) =>
            val updateThreshold = thresholdDao.updateThreshold(threshold.get)
            Json.obj("update" -> updateThreshold, "insert" -> 0).toString()
          case None =>
            Json.obj("error" -> 401).toString()
        }
      case _ =>
        Json.obj("error" -> 401).toString()
    }
  }

  def updateThresholds(message : JsValue) : String = {
    // The String paired with the updates is passed on to the DAO, and its result is returned under
    // "update".
    message.validate[(Seq[ThresholdUpdateInput], String)].fold(
      error => getJsonError(logUtil, "Can't validate threshold updates from json input", 400),
      input => {
        Json.obj(
          "update" -> thresholdDao.updateThresholds(input._1, input._2)
        ).toString()
      }
    )
  }
}
