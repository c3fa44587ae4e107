/*
 * Handles listing, creating, updating and deleting environmental conditions from JSON messages.
 * Each method validates the message with a reader from EnvironmentalConditionInput, passes the
 * extracted ids and input to EnvironmentalConditionDao, and returns a JSON string. On a parse
 * failure it logs the validation errors and returns an object holding error 400 instead of
 * throwing, so the DAO is never reached with bad input.
 */
package controllers

import javax.inject.Inject

import fr.aquasys.daeau.quality.domain.input.EnvironmentalConditionInput
import fr.aquasys.daeau.quality.itf.EnvironmentalConditionDao
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsError, JsValue, Json}

class OperationEnvironmentalConditionController @Inject() (logUtil: LogUtil, environmentalConditionDao: EnvironmentalConditionDao) {
  def getAll(message : JsValue) : String = {
    // The reader yields the pair (idQualitometer, idOperation), and the DAO's list is serialized
    // directly as the response body.
    message.validate[(Double, Double)](EnvironmentalConditionInput.readGetAll).fold (
      error => {
        logUtil.info("Cant parse json to getAll environmental condition : " + JsError.toJson(error).toString())
        // The 400 travels inside the JSON body; the method itself still returns normally.
        Json.obj("error" -> 400).toString()
      },
      read => {
        val (idQualitometer, idOperation) = read
        Json.toJson(environmentalConditionDao.getAll(idQualitometer, idOperation)).toString()
      }
    )
  }

  def create(message : JsValue) : String = {
    message.validate[(Double, Double, EnvironmentalConditionInput)](EnvironmentalConditionInput.readCreate).fold (
      error => {
        logUtil.info("Cant parse json to create environmental condition : " + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      read => {
        val (idQualitometer, idOperation, condition) = read
        // The DAO's create returns a pair, and only its second element is sent back, under the
        // insert key.
        val (_,result) = environmentalConditionDao.create(idQualitometer, idOperation, condition)
        Json.obj("insert" -> result).toString()
      }
    )
  }

  def update(message : JsValue) : String = {
    // Update needs a third id naming the condition, along with the new values.
    message.validate[(Double, Double, Double, EnvironmentalConditionInput)](EnvironmentalConditionInput.readUpdate).fold (
      error => {
        logUtil.info("Cant parse json to update environmental condition : " + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      read => {
        val (idQualitometer, idOperation, idCondition, condition) = read
        val result = environmentalConditionDao.update(idQualitometer, idOperation, idCondition, condition)
        Json.obj("update" -> result).toString()
      }
    )
  }

  def delete(message : JsValue) : String = {
    // Delete uses the plain read reader, which yields three ids and no condition body.
    message.validate[(Double, Double, Double)](EnvironmentalConditionInput.read).fold (
      error => {
        logUtil.info("Cant parse json to delete environmental condition : " + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      read => {
        val (idQualitometer, idOperation, idCondition) = read
        val result = environmentalConditionDao.delete(idQualitometer, idOperation, idCondition)
        Json.obj("delete" -> result).toString()
      }
    )
  }
}
