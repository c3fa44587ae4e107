/*
 * Answers JSON messages about operations by returning JSON strings. Each public method validates
 * the incoming JsValue with a Play Reads, passes the parsed values to OperationDao (and to
 * SampleDao when fetching one operation), then serializes the result. A validation failure returns
 * an error object with code 400, except the campaign lookup, which returns 500. Results are
 * wrapped under keys such as "insert", "update" or "delete", and the methods share only the
 * injected DAOs and logger.
 */
package controllers

import javax.inject.Inject

import dao.itf.{OperationDao, SampleDao}
import domain.input.OperationValidationInput
import domain.output.OperationWithSample
import domain.output.OperationWithSample._
import fr.aquasys.daeau.campaign.domain.input.CampaignInput
import fr.aquasys.rabbitmq.util.LogUtil
import model.OperationSieau
import model.Operation._
import play.api.libs.json.{JsError, JsValue, Json}

class OperationController @Inject()(operationDao: OperationDao,
                                    sampleDao: SampleDao, logUtil: LogUtil) {

  def getOperation(message : JsValue) : String = {
    // The message is a two-element array read as (operationId, stationId), so [12, 3] means
    // operation 12 at station 3; the DAO call below takes them in the opposite order.
    message.validate[(Int, Int)].fold(
      error => {
        logUtil.error("Error validate Json to get operation :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      read => {
        val (operationId, stationId) = read
        operationDao.getOperation(stationId, operationId) match {
          case Some(operationResult) => {
            logUtil.info("Operation " + operationId + " found for station " + stationId)
            // The sample is looked up only once the operation exists; a missing operation
            // short-circuits to the 404 branch.
            val sample = sampleDao.findByOperation(stationId, operationId)
            var resultWithSample: OperationWithSample = null
            // If the DAO hands back null instead of an Option, resultWithSample stays null and the
            // plain operation is serialized at the fallback below.
            if (sample != null) {
              sample match {
                // A found sample is attached to the output; otherwise the single-argument overload
                // builds the output without one.
                case Some(s) =>
                  resultWithSample = toOperationOutput(operationResult, Some(s))
                case None =>
                  resultWithSample = toOperationOutput(operationResult)
              }
            }
            if (resultWithSample == null) {
              Json.toJson(operationResult).toString()
            }
            else {
              Json.toJson(resultWithSample).toString()
            }
          }
          case None => {
            logUtil.error("Operation " + operationId + " not found " + stationId )
            Json.obj("error" -> 404).toString()
          }
        }
      }
    )
  }

  def getOperations(message: JsValue): String = {
    message.validate(qualitometerReads)
      .fold(
        error => {
          logUtil.info("Bad request : " + JsError.toJson(error))
          Json.obj("error" -> 400).toString()
        },
        codeStation => {
          logUtil.info("Get operations for qualitometer " + codeStation)
          Json.toJson(operationDao.getAllOperationWithSampleFromQualitometerId(codeStation)).toString()
        }
      )
  }

  def create(message : JsValue) : String = {
    message.validate[(OperationWithSample, String)]
      .fold(
        error => {
          logUtil.info("Bad request : " + JsError.toJson(error))
          Json.obj("error" -> 400).toString()
        },
        read => {
          val (operation, user) = read
          // createOperation yields a pair, so an insert result r with new id 5 becomes {"insert":
          // r, "id": 5}.
          val (id, result) = operationDao.createOperation(operation, user)
          Json.obj("insert" -> result, "id" -> id).toString()
        }
      )
  }

  def operationsValidation(message : JsValue) : String = {
    message.validate(OperationValidationInput.reads)
      .fold(
        error => {
          logUtil.info("Bad request : " + JsError.toJson(error))
          Json.obj("error" -> 400).toString()
        },
        inputs => {
          Json.obj("update" ->
            operationDao.applyOperationsValidation(inputs)).toString()
        }
      )
  }

  def updateOperation(message : JsValue) : String = {
    message.validate[(OperationWithSample, String)]
      .fold(
        error => {
          logUtil.info("Bad request : " + JsError.toJson(error))
          Json.obj("error" -> 400).toString()
        },
        reads => {
          val (operation, user) = reads
          // Both the qualitometer and the operation id must be present, or the DAO is never called
          // and a 400 with "missing ids" is returned.
          if (!operation.qualitometer.isDefined || !operation.id.isDefined) {
            Json.obj("error" -> 400,
              "message" -> "missing ids").toString()
          }
          else {
            Json.obj("update" ->
              operationDao.updateOperation(operation, user)).toString()
          }
        }
      )
  }

  def getOperationsByCampaign(message: JsValue) : String = {
    message.validate(CampaignInput.idAndUserRead)
      .fold(
        error => {
          // Here the raw validation error is interpolated rather than converted with
          // JsError.toJson.
          logUtil.error(s"Error validate Json to get campaign event :\n$error")
          Json.obj("error" -> 500).toString()
        },
        read => {
          val (id, user) = read
          Json.toJson(operationDao.getCampaignOperation(id, user)).toString()
        }
      )
  }

  def deleteOperation(message : JsValue) : String = {
    message.validate(OperationSieau.idReads)
      .fold(
        error => {
          logUtil.info("Bad request : " + JsError.toJson(error))
          Json.obj("error" -> 400).toString()
        },
        reads => {
          // idReads gives the qualitometer id first and the operation id second, matching the
          // order deleteOperation takes.
          val (qualitometerId, operationId) = reads
          Json.obj("delete" -> operationDao.deleteOperation(qualitometerId,
            operationId)).toString()
        }
      )
  }
}
