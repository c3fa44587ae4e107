// Stand-in for the maker's data access library (campaign inputs): only the reader the project calls.
package fr.aquasys.daeau.campaign.domain.input

import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

object CampaignInput {
  /** Reads {"id": campaign id, "user": login} into (id, user). */
  val idAndUserRead: Reads[(Double, String)] = (
    (JsPath \ "id").read[Double] and
      (JsPath \ "user").read[String]
    ).tupled
}
