/*
 * Tests the situation and observatory-follow replies, both of which list only stations linked to
 * T5user. Rows are inserted with SQL and the analyses table through T5Data. Everything is removed
 * in finally.
 */
package controllers

import controllers.Service._
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsValue, Json}

class QualitySituationControllerTest {
  /**
   * Shared prefix for inserting operations, to which each test appends its value tuples.
   */
  private val op = "insert into qualitometres_points_operations (codequalitometre, codeoperation, codepoint, datedebut) values "

  @Test def situationCountsOperationsPerYearOfAllowedStations(): Unit = {
    // T5user is linked to -5001 only, so -5002's operation should not count.
    sql("insert into utilisateurs_stations values ('T5user', -5001)",
      op + "(-5001, 1, 1, '2019-03-01'), (-5001, 2, 1, '2019-06-01'), (-5001, 3, 1, '2020-01-01'), (-5002, 1, 1, '2019-01-01')")
    try {
      val reply = call(QUALITY_SITUATION, Json.obj("ids" -> Seq(-5001, -5002), "user" -> "T5user", "module" -> "QUALITO"))
        .as[Seq[JsValue]]
      assertEquals(Seq(-5001d), reply.map(s => (s \ "id").as[Double]))
      // Years come as [year, count] pairs, two operations in 2019 and one in 2020, and a Set
      // ignores their order.
      assertEquals(Set(Seq(2019, 2), Seq(2020, 1)), (reply.head \ "years").as[Seq[Seq[Int]]].toSet)
    } finally sql("delete from utilisateurs_stations where login = 'T5user'",
      "delete from qualitometres_points_operations where codequalitometre in (-5001, -5002)")
  }

  @Test def observatoryFollowGivesLastOperationAndItsAnalyses(): Unit = {
    // -5004 has no operations and no link to T5user.
    sql("insert into utilisateurs_stations values ('T5user', -5003)",
      "insert into qualitometres (codequalitometre, codebss) values (-5003, 'T5OBS'), (-5004, 'T5OBS2')",
      op + "(-5003, 1, 1, '2020-01-01'), (-5003, 2, 1, '2021-01-01')",
      "insert into prelevements (numprelevement, codequalitometre, datedebut, codeoperation) values (6, -5003, '2020-01-01', 1), (7, -5003, '2021-01-01', 2)")
    T5Data.analysesTable("T5OBS")
    // 1301 belongs to sample 6 of operation 1, and 1340 to sample 7 of operation 2.
    sql("insert into analyses_T5OBS (numanalyse, numprelevement, codequalitometre, codeparametre) values (1, 6, -5003, '1301'), (2, 7, -5003, '1340')")
    try {
      val reply = call(QUALITY_OBSERVATORY_FOLLOW, Json.obj("ids" -> Seq(-5003, -5004), "user" -> "T5user")).as[Seq[JsValue]]
      assertEquals(Seq("T5OBS"), reply.map(s => (s \ "code").as[String]))
      // Operation 2, dated 2021, is the latest, and only its analysis 1340 is returned.
      assertEquals(2d, (reply.head \ "lastOperation" \ "id").as[Double], 0)
      assertEquals(Seq("1340"), (reply.head \ "analysis").as[Seq[JsValue]].map(a => (a \ "parameter").as[String]))
    } finally sql("drop table analyses_T5OBS", "delete from utilisateurs_stations where login = 'T5user'",
      "delete from prelevements where codequalitometre = -5003", "delete from qualitometres where codequalitometre in (-5003, -5004)",
      "delete from qualitometres_points_operations where codequalitometre = -5003")
  }
}
