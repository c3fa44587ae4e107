/*
 * Builds a QualitometerContributorLinkInput from JSON through the companion's implicit Reads,
 * which any Play JSON validate or as call on that type uses.
 */
package domain.input

import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads
import play.api.libs.json._

case class QualitometerContributorLinkInput(
                                           idQualito: Double,
                                           idContributor: Option[Double],
                                           startDate: Option[DateTime],
                                           endDate: Option[DateTime]
                                           )

object QualitometerContributorLinkInput {

  /**
   * The four values are passed to apply by position, so this order must match the constructor's;
   * only idQualito is required, and a missing or null other field gives None.
   */
  implicit val reads: Reads[QualitometerContributorLinkInput] = (
    (JsPath \ "idQualito").read[Double] and
      (JsPath \ "idContributor").readNullable[Double] and
      (JsPath \ "startDate").readNullable[DateTime] and
      (JsPath \ "endDate").readNullable[DateTime]
    )(QualitometerContributorLinkInput.apply _)

}
