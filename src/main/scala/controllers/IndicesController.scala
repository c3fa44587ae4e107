/*
 * Answers JSON messages about quality indices with JSON strings: search, fetch, update, insert and
 * delete. Each method validates the message with a Play JSON reader. On failure it logs the errors
 * and returns {"error":400}. On success it calls IndicesDao and serializes what it returns. Search
 * first loads the user's qualitometers from QualitometerDao and keeps only those whose code was
 * requested.
 */
package controllers

import javax.inject.{Inject, Singleton}

import dao.itf.IndicesDao
import domain.input.SearchIndicesInput
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.daeau.quality.itf.QualitometerDao
import model.Indice
import play.api.libs.json.{JsError, JsValue, Json}

@Singleton
class IndicesController @Inject() (logUtil : LogUtil, stationDao: QualitometerDao,
                                   indicesDao : IndicesDao) extends Producer {
  def qualityIndicesResearch(message: JsValue): String = {
    message.validate[SearchIndicesInput].fold(
      error => {
        logUtil.error("Error validate Json to get search parameters :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      criterias => {
        // When a qualitometer code is present it takes precedence and the stations criterion is
        // ignored; Option.contains keeps only the station whose code equals it.
        if (criterias.qualitometer.isDefined) {
          val qualitometers = stationDao.getAll(criterias.user).filter(q => criterias.qualitometer.contains(q.code))
          Json.toJson(indicesDao.searchIndices(criterias, qualitometers)).toString()
        }
        else {
          // Without a qualitometer, the requested station codes select which of the user's
          // qualitometers are searched.
          val qualitometers = stationDao.getAll(criterias.user).filter(q => criterias.stations.contains(q.code))
          Json.toJson(indicesDao.searchIndices(criterias, qualitometers)).toString()
        }
      }
    )
  }

  def getIndices(message: JsValue): String = {
    // idReads yields an (Int, Double) pair; the two values are passed to getOperationIndices
    // positionally, in that order.
    message.validate[(Int, Double)](Indice.idReads).fold(
      error => {
        logUtil.error("Error validate Json to get indices :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      ids =>
        Json.toJson(indicesDao.getOperationIndices(ids._1, ids._2)).toString()
    )
  }

  def updateIndices(message: JsValue): String = {
    // The Indice and its companion String from indicesReads reach the DAO in that order; create
    // and delete use the same reader.
    message.validate[(Indice, String)](Indice.indicesReads).fold(
      error => {
        logUtil.error("Error validate Json to get indices :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      data => {
        // The DAO result is wrapped under "update", and likewise under "insert" and "delete"
        // below.
        Json.obj("update" -> indicesDao.updateOperationIndice(data._1, data._2)).toString()
      }
    )
  }

  def createIndices(message: JsValue): String = {
    message.validate[(Indice, String)](Indice.indicesReads).fold(
      error => {
        logUtil.error("Error validate Json to get indices :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      data => {
        Json.obj("insert" -> indicesDao.insertOperationIndice(data._1, data._2)).toString()
      }
    )
  }

  def deleteIndices(message: JsValue): String = {
    message.validate[(Indice, String)](Indice.indicesReads).fold(
      error => {
        logUtil.error("Error validate Json to get indices :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      data => {
        Json.obj("delete" -> indicesDao.deleteOperationIndice(data._1, data._2)).toString()
      }
    )
  }
}
