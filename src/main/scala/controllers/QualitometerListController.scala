/*
 * Answers JSON query messages about qualitometers. Each handler validates the message against a
 * Reads and, on success, passes the decoded tuple to the injected QualitometerListDao and returns
 * the DAO result serialized as a JSON string. If validation fails, it logs the JsError details and
 * returns {"error":400} as a string instead of throwing.
 */
package controllers

import javax.inject.Inject

import fr.aquasys.daeau.quality.domain.output.QualitometerListOutput
import fr.aquasys.daeau.quality.domain.output.QualitometerListOutput._
import fr.aquasys.daeau.quality.itf.QualitometerListDao
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsError, JsPath, JsValue, Json, Reads}

class QualitometerListController @Inject()(implicit logUtil: LogUtil,
                                           qualitometerListDao: QualitometerListDao) {
   def getQualitometerbyTaxon(message : JsValue): String = {
     message.validate(QualitometerListOutput.readCode).fold(
       error => {
         logUtil.error(s"Error validate Json to get qualitometer by taxon :\n" + JsError.toJson(error).toString())
         Json.obj("error" -> 400).toString
       },
       read => {
         val (code, codeTaxon) = read
         Json.toJson(qualitometerListDao.getQualitometersByTaxon(code, codeTaxon)).toString
       }
     )
   }

  /**
   * The message must contain all three fields: "job" as a string, plus "startDate" and "endDate"
   * as dates. If any is missing or mistyped, validation fails.
   */
  val readJob: Reads[(String, DateTime, DateTime)] = (
    (JsPath \ "job").read[String] and
      (JsPath \ "startDate").read[DateTime] and
      (JsPath \ "endDate").read[DateTime]
    ).tupled

  def getQualitometerByJob(message : JsValue): String = {
    message.validate(readJob).fold(
      error => {
        logUtil.error(s"Error validate Json to get qualitometer by job :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      read => {
        val (name, startDate, endDate) = read
        // The job name and both dates are passed to the DAO in that order.
        Json.toJson(qualitometerListDao getQualitometersCodeByJob(name, startDate, endDate)).toString
      }
    )
  }
 }
