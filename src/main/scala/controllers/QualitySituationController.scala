/*
 * Turns a JSON request holding qualitometer ids, a user and a module into a JSON-style array
 * counting each qualitometer's operations per year. The tuple Reads validates the request,
 * CommonReadUtil narrows the ids to those the user may see, and the DAO's (id, date) pairs are
 * grouped first by id and then by year.
 */
package controllers

import javax.inject.Inject

import domain.QualitometerSituation
import fr.aquasys.daeau.quality.itf.{QualitometerOperationDao, UserDao}
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import fr.aquasys.utils.CommonReadUtil
import play.api.libs.json.{JsPath, JsValue}
import play.api.libs.json.Reads._
import play.api.libs.functional.syntax._

class QualitySituationController @Inject() (implicit qualitometerOperationDao: QualitometerOperationDao,
                                            userDao : UserDao,
                                            logUtil: LogUtil) {

  implicit val situationRead = (
    (JsPath \ "ids").read[Seq[Double]] and
      (JsPath \ "user").read[String] and
      (JsPath \ "module").read[String]
    ).tupled

  def getQualitometerSituation(message : JsValue) : String = {
    // An invalid payload does not throw; it yields the error string built with status 400.
    message.validate[(Seq[Double], String, String)].fold(
      error => { ErrorUtil.getJsonError(logUtil, "Can't get qualitometer id", 400) },
      read => {
        val (ids, user, module) = read

        val authorizedIds = CommonReadUtil.getAllowedQualitometerIds(user, ids, module)
        val operationsDates = qualitometerOperationDao.getSituation(authorizedIds)

        // Each group holds at least one pair, so list.head below always finds an element.
        val groupedQualitos = operationsDates.groupBy(_._1)

        // for each qualitometer, the number of operations per year
        val finalData = groupedQualitos.values.toSeq.map(list => {
          val qualitoId = list.head._1
          val yearCount = list.map(_._2.getYear)
            .groupBy(year => year)
            .toSeq.map(couple => {
            // Example: dates in 2019, 2019 and 2020 give Seq(2019, 2) and Seq(2020, 1); year order
            // follows the Map and is not sorted.
            Seq(couple._1, couple._2.length)
          })

          // When the DAO returns no pairs, finalData is empty and the result is "[]".
          QualitometerSituation(qualitoId, yearCount)
        })

        "[" + finalData.map(_.toStringLight).mkString(",") + "]"
      }
    )
  }

}
