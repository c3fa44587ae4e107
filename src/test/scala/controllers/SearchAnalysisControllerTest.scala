/*
 * Seeds a qualitometer with two samples and one analysis on each, then runs SEARCH_ANALYSIS over
 * RPC in full mode with a date window and in light mode without one. The full and light answers
 * name their fields differently. The finally block drops the analysis table and deletes the seeded
 * rows in that order.
 */
package controllers

import controllers.Service._
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import model.Analysis
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsArray, Json}

class SearchAnalysisControllerTest {
  @Test def searchAnalysisFullAndLightWithDates(): Unit = {
    try {
      sql("insert into qualitometres (codequalitometre, codebss) values (-2001, 'T2SA')",
        "insert into prelevements (numprelevement, codequalitometre, datedebut, codeoperation) values " +
          "(-2001, -2001, '2020-02-01', -2001), (-2002, -2001, '2020-06-01', -2002)")
      // The rows go into the table the finally block drops, analyses_t2sa, which is keyed by the
      // BSS code passed here.
      app.injector.instanceOf[dao.itf.AnalysisDao].insert("T2SA", Seq(
        Analysis(0, -2001, -2001, measure = Some(10), parameter = Some("1340"), remarkCode = Some("1")),
        Analysis(0, -2002, -2001, measure = Some(20), parameter = Some("1340"))))
      // The window from 2020-01-01 to 2020-03-01 holds sample -2001 (2020-02-01) but not sample
      // -2002 (2020-06-01), so only the analysis with result 10 is found.
      val full = call(SEARCH_ANALYSIS, Json.obj("user" -> "T2U", "stations" -> Seq(-2001),
        "startDate" -> new DateTime(2020, 1, 1, 0, 0).getMillis, "endDate" -> new DateTime(2020, 3, 1, 0, 0).getMillis))
        .as[JsArray].value
      assertEquals(1, full.size)
      assertEquals(-2001.0, (full.head \ "idSample").as[Double], 0)
      assertEquals(10.0, (full.head \ "result").as[Double], 0)
      assertEquals("1340", (full.head \ "parameter").as[String])

      val light = call(SEARCH_ANALYSIS, Json.obj("user" -> "T2U", "stations" -> Seq(-2001), "lightMode" -> true))
        .as[JsArray].value
      // With no dates, both analyses come back in this order, and light mode gives the sample
      // under "sample" rather than "idSample".
      assertEquals(Seq(-2001.0, -2002.0), light.map(a => (a \ "sample").as[Double]))
      assertEquals("1", (light.head \ "remark").as[String])
      assertTrue((light.head \ "idSample").isEmpty)

      // A request with no user is rejected with error 400.
      assertEquals(Json.obj("error" -> 400), call(SEARCH_ANALYSIS, Json.obj("stations" -> Seq(-2001))))
    } finally sql("drop table if exists analyses_t2sa", "delete from prelevements where codequalitometre = -2001",
      "delete from qualitometres where codequalitometre = -2001")
  }
}
