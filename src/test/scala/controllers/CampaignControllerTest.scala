/*
 * Checks that both campaign reads answer only open campaigns of type 3, seeding campaigns -1001 to
 * -1005 and deleting them afterwards.
 */
package controllers

import controllers.Service._
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsNull, JsValue, Json}

class CampaignControllerTest {
  /**
   * Keeps only ids in the range from -2000 exclusive to -1000 inclusive, so campaigns already in
   * the database do not affect the assertions.
   */
  private def mine(reply: JsValue) =
    reply.as[Seq[JsValue]].filter(c => (c \ "id").as[Double] <= -1000 && (c \ "id").as[Double] > -2000)

  @Test def campaignKeysAnswerOpenCampaignsOnly(): Unit = {
    def day(n: Int) = s"to_char(now() + interval '$n day', 'DD/MM/YYYY')"
    try {
      // End dates are text built from today: -1002 ends tomorrow and counts as open, -1003 ending
      // today and -1004 ending yesterday count as closed, and -1005 is left out by its type.
      sql(s"""insert into campagnes (codecampagne, typecampagne, datefinapplication, codeintervenant) values
        (-1001, 3, null, 'T1c'), (-1002, 3, ${day(1)}, null), (-1003, 3, ${day(0)}, null),
        (-1004, 3, ${day(-1)}, null), (-1005, 2, null, null)""",
        "insert into campagnes_sites values (-1001, -1001), (-1003, -1001), (-1004, -1001), (-1005, -1001), (-1002, -1002)")
      val all = mine(call(QUALITOMETER_CAMPAIGN_ALL_READ, JsNull))
      assertEquals(Set(-1001.0, -1002.0), all.map(c => (c \ "id").as[Double]).toSet)
      val byStation = mine(call(QUALITOMETER_CAMPAIGN_READ, Json.obj("id" -> -1001)))
      assertEquals(Seq(-1001.0), byStation.map(c => (c \ "id").as[Double]))
      assertEquals("T1c", (byStation.head \ "contributorCode").as[String])
    } finally sql("delete from campagnes_sites where codecampagne between -1999 and -1000",
      "delete from campagnes where codecampagne between -1999 and -1000")
  }
}
