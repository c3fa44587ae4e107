/*
 * Decodes JSON into a qualitometer-to-network link with optional start and end dates.
 */
package domain.input

import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._

case class QualitometerNetworkLinkInput(idQualito: Double, idNetwork: String, startDate: Option[DateTime]=None, endDate: Option[DateTime]=None)

object QualitometerNetworkLinkInput {
  
  /**
   * Absent or null dates give None, but idQualito and idNetwork must be present with the right
   * types or the read fails.
   */
  implicit val reads: Reads[QualitometerNetworkLinkInput] = (
    (JsPath \ "idQualito").read[Double] and
    (JsPath \ "idNetwork").read[String] and
    (JsPath \ "startDate").readNullable[DateTime] and
    (JsPath \ "endDate").readNullable[DateTime]
  )(QualitometerNetworkLinkInput.apply _)
  
}
