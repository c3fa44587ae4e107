/*
 * Handlers that each take a JSON message about qualitometer quality states and return a JSON
 * string. Every handler except getAllQualityStates first validates the message with a Reads. On
 * success it calls QualityStateDao. On failure it returns getJsonError's text with code 400 and
 * skips the DAO. Write handlers wrap the DAO's result under a single key: "insert", "update" or
 * "delete".
 */
package controllers

import javax.inject.Inject
import fr.aquasys.rabbitmq.util.ErrorUtil._
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.daeau.quality.domain.input.SearchStateInput
import fr.aquasys.daeau.quality.itf.QualityStateDao
import fr.aquasys.daeau.quality.model.QualitometerState
import fr.aquasys.utils.CommonReadUtil
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * No mutable state is kept, only the injected DAO and logger and the two readers below, so
 * handlers can be called in any order.
 */
class QualityStateController @Inject()(implicit
    qualityStateDao: QualityStateDao, logUtil: LogUtil
) {

  /**
    * Json reader for update qualitometer state
    */
  implicit val updateReads: Reads[(Int, Seq[QualitometerState])] = (
    (JsPath \ "id").read[Int] and
    (JsPath \ "states").read[Seq[QualitometerState]]
  ).tupled

  /**
    * Json reader for delete qualitometer state
    */
  implicit val deleteReads: Reads[(Double, Double)] = (
    (JsPath \ "id").read[Double] and
    (JsPath \ "state").read[Double]
  ).tupled

  /**
   * The message is ignored; whatever the DAO returns for all states is serialised as is.
   */
  def getAllQualityStates(message: JsValue): String = {
    Json.toJson(qualityStateDao.getAllQualityState()).toString()
  }

  def getQualitometerStates(message: JsValue): String = {
    // The validation errors are dropped, so callers only see the fixed text and 400.
    message.validate(CommonReadUtil.idReads).fold(
      error => {
        getJsonError(logUtil, "Can't get qualitometer id", 400)
      },
      id => {
        Json.toJson(qualityStateDao.getQualitometerStates(id)).toString()
      }
    )
  }

  def updateQualitometerAllStates(message: JsValue): String = {
    // Expects {"id": Int, "states": [...]}; the whole list goes to the DAO in one call with the id
    // as first argument.
    message.validate(updateReads).fold(
      error => {
        getJsonError(logUtil, "Can't validate update input", 400)
      },
      read => {
        Json.obj(
          "update" -> qualityStateDao.updateQualitometerStates(read._1, read._2)
        ).toString()
      }
    )
  }

  def searchQualitometerStates(message: JsValue): String = {
    message.validate[SearchStateInput].fold(
      error => {
        getJsonError(logUtil, "Can't validate search input", 400)
      },
      criterias => {
        // Widens the search to whole calendar years: 2015-06-15 becomes 2015-01-01 00:00 for a start
        // and 2015-12-31 23:59:59.999 for an end. An absent date stays absent.
        val newCriterias = criterias.copy(
          startDate = criterias.startDate.map(date => date.withMonthOfYear(1).withDayOfMonth(1).withTimeAtStartOfDay()),
          endDate = criterias.endDate.map(date => date.withMonthOfYear(12).withDayOfMonth(31).withTime(23, 59, 59, 999))
        )
        // The widened criteria, not the caller's original dates, reach the DAO.
        Json.toJson(qualityStateDao.searchStates(newCriterias)).toString()
      }
    )
  }

  def createQualitometerState(message: JsValue): String = {
    message.validate[QualitometerState].fold(
      error => {
        getJsonError(logUtil, "Can't validate state input", 400)
      },
      state => {
        Json.obj(
          "insert" -> qualityStateDao.create(state)
        ).toString()
      }
    )
  }

  def updateQualitometerState(message: JsValue): String = {
    // Uses the same QualitometerState reader as create, so one body shape serves both.
    message.validate[QualitometerState].fold(
      error => {
        getJsonError(logUtil, "Can't validate state input", 400)
      },
      state => {
        Json.obj(
          "update" -> qualityStateDao.update(state)
        ).toString()
      }
    )
  }

  def deleteQualitometerState(message: JsValue): String = {
    // Both fields are read as Double, so {"id": 3, "state": 2} becomes (3.0, 2.0) and is passed to
    // delete in that order.
    message.validate(deleteReads).fold(
      error => {
        getJsonError(logUtil, "Can't validate delete input", 400)
      },
      read => {
        Json.obj(
          "delete" -> qualityStateDao.delete(read._1, read._2)
        ).toString()
      }
    )
  }

}
