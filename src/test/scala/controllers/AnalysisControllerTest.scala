/*
 * Runs analysis create, update and delete through the messaging calls against stations -1501 and
 * -1502, removing their samples and analysis tables in finally blocks.
 */
package controllers

import controllers.Service._
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.Json

class AnalysisControllerTest {
  private val st = -1501

  /**
   * Deletes the rows of both station codes and drops the analysis tables the tests' messages
   * create for T1-ANA and T1-ANB, so a failed run leaves nothing behind for the next one.
   */
  private def clean(): Unit = sql(s"delete from prelevements where codequalitometre between ${st - 1} and $st",
    s"delete from qualitometres where codequalitometre between ${st - 1} and $st",
    "drop table if exists analyses_t1_ana", "drop table if exists analyses_t1_anb")

  @Test def createUpdateAndDeleteAnAnalysis(): Unit = {
    try {
      sql(s"insert into qualitometres (codequalitometre, codebss) values ($st, 'T1-ANA')",
        s"insert into prelevements (numprelevement, codequalitometre, datedebut, codeoperation) values (4, $st, '2020-05-17', 1)")
      def create(parameter: String) = call(ANALYSIS_CREATE, Json.obj("analysis" -> Json.obj("parameter" -> parameter,
        "measure" -> 2.5), "stationCode" -> st, "operationId" -> 1))
      // Ids count up within the station's table. The first create answers id 1, the second answers
      // id 2 with insert 1, and the analysis is attached to sample 4, the prelevement of operation
      // 1.
      assertEquals(1, (create("1301") \ "id").as[Double], 0)
      val created = create("1340")
      assertEquals(1, (created \ "insert").as[Int])
      assertEquals(2, (created \ "id").as[Double], 0)
      assertEquals("4", value("select numprelevement from analyses_t1_ana where numanalyse = 2"))
      val analysis = Json.obj("id" -> 2, "sample" -> 4, "stationId" -> st, "parameter" -> "1340", "measure" -> 3.5)
      assertEquals(Json.obj("update" -> 1), call(ANALYSIS_UPDATE, Json.obj("analysis" -> analysis, "stationCode" -> st)))
      assertEquals("3.5", value("select resultat from analyses_t1_ana where numanalyse = 2"))
      assertEquals(Json.obj("delete" -> 1),
        call(QUALITOMETER_OPERATION_ANALYSIS_DELETE, Json.obj("idStation" -> st, "idOperation" -> 1, "idAnalysis" -> 2)))
      assertEquals("1301", value("select string_agg(codeparametre, ',') from analyses_t1_ana"))
    } finally clean()
  }

  @Test def analysisNeedsItsStationAndSample(): Unit = {
    def create(station: Int, operation: Double) = call(ANALYSIS_CREATE,
      Json.obj("analysis" -> Json.obj("parameter" -> "1340"), "stationCode" -> station, "operationId" -> operation))
    try {
      sql(s"insert into qualitometres (codequalitometre, codebss) values (${st - 1}, 'T1-ANB')")
      // A station with no sample for the operation is refused with 404 before any analysis table
      // is made, as the pg_tables count shows; an operation id of 1.5 is refused with 400 instead.
      assertEquals(Json.obj("error" -> 404), create(st - 1, 1))
      assertEquals("0", value("select count(*) from pg_tables where tablename = 'analyses_t1_anb'"))
      assertEquals(Json.obj("error" -> 404), create(st, 1))
      assertEquals(Json.obj("error" -> 400), create(st - 1, 1.5))
      assertEquals(Json.obj("error" -> 404), call(ANALYSIS_UPDATE,
        Json.obj("analysis" -> Json.obj("id" -> 1, "sample" -> 1, "stationId" -> st), "stationCode" -> st)))
      // Deleting an analysis that does not exist answers a count of 0 rather than an error.
      assertEquals(Json.obj("delete" -> 0),
        call(QUALITOMETER_OPERATION_ANALYSIS_DELETE, Json.obj("idStation" -> st, "idOperation" -> 1, "idAnalysis" -> 1)))
    } finally clean()
  }
}
