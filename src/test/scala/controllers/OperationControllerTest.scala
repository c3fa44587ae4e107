/*
 * Tests the operation routes against a test database: station rows are inserted with SQL, routes
 * are called with JSON bodies, and replies and table contents are compared with expected values.
 * Each test uses its own negative station code, and its try/finally removes what it added,
 * including the per-station analyses table that appears once analyses are posted. The read test
 * checks single reads, the per-station list and the campaign view. The write test takes one
 * operation through create, update, validation and delete.
 */
package controllers

import controllers.Service._
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsObject, JsValue, Json}

class OperationControllerTest {
  /**
   * Posts one analysis on operation 1 of the station, with the caller's fields as the "analysis"
   * object.
   */
  private def analysis(st: Int, fields: JsObject): Unit =
    call(ANALYSIS_CREATE, Json.obj("analysis" -> fields, "stationCode" -> st, "operationId" -> 1))

  /**
   * Deletes from operations down to the station row, then drops the analyses table the caller
   * names; "if exists" lets it run when no analysis was ever posted.
   */
  private def clean(st: Int, table: String): Unit = sql(
    s"delete from qualitometres_points_operations where codequalitometre = $st",
    s"delete from prelevements where codequalitometre = $st",
    s"delete from qualitometres_points where codequalitometre = $st",
    s"delete from qualitometres where codequalitometre = $st",
    s"drop table if exists $table")

  @Test def readOperations(): Unit = {
    val st = -1101
    try {
      // Campaign -1101 has contributor '77' and parameter 1340, T1user carries 77 and T1other
      // carries 78. Operation 1 has producer 5, the campaign and one sample (ref T1REF, labo 12,
      // fraction 23), while operation 2 has none of these.
      sql(s"insert into qualitometres (codequalitometre, codebss) values ($st, 'T1-OPE')",
        "insert into campagnes (codecampagne, typecampagne, codeintervenant) values (-1101, 3, '77')",
        s"insert into campagnes_sites values (-1101, $st)",
        "insert into campagnes_parametres values (-1101, '1340')",
        "insert into utilisateurs values ('T1user', '0', 77), ('T1other', '0', 78)",
        s"""insert into qualitometres_points_operations (codequalitometre, codeoperation, datedebut, codeproducteur, codecampagne)
           values ($st, 1, '2020-05-17', 5, -1101), ($st, 2, '2020-06-01', null, null)""",
        s"""insert into prelevements (numprelevement, codequalitometre, datedebut, codeoperation,
           referenceproducteurprincipal, codelaboprincipal, codefractionprincipal) values (1, $st, '2020-05-17', 1, 'T1REF', 12, '23')""")
      // Qualifications "1" and "2" give the one correct and one incorrect analysis counted below.
      analysis(st, Json.obj("parameter" -> "1340", "producerId" -> 8, "qualification" -> "1"))
      analysis(st, Json.obj("parameter" -> "1301", "producerId" -> 8, "qualification" -> "2"))

      val op = call(STATION_OPERATION_READ, Json.obj("id" -> 1, "code" -> st))
      assertEquals(st.toDouble, (op \ "qualitometer").as[Double], 0)
      // The producer comes from the operation row, while producerRef, laboratoryId and fraction
      // come from its sample.
      assertEquals(5, (op \ "producer").as[Double], 0)
      assertEquals("T1REF", (op \ "producerRef").as[String])
      assertEquals(12, (op \ "laboratoryId").as[Double], 0)
      assertEquals("23", (op \ "fraction").as[String])
      // Dates travel as epoch millis of local midnight, since this Joda DateTime constructor uses
      // the default zone.
      assertEquals(new DateTime(2020, 5, 17, 0, 0).getMillis, (op \ "dateStart").as[Long])
      val bare = call(STATION_OPERATION_READ, Json.obj("id" -> 2, "code" -> st))
      assertEquals(2, (bare \ "id").as[Double], 0)
      // Operation 2 has no sample, so producerRef does not read as a string.
      assertEquals(None, (bare \ "producerRef").asOpt[String])
      // An unknown operation answers an error object, not an exception.
      assertEquals(Json.obj("error" -> 404), call(STATION_OPERATION_READ, Json.obj("id" -> 3, "code" -> st)))

      // operation 2 has no sample, so it is left out; producers come from the analyses
      val all = call(STATION_QUALITOMETER_OPERATION_ALL_READ, Json.obj("id" -> st)).as[Seq[JsValue]]
      assertEquals(Seq(1.0), all.map(o => (o \ "id").as[Double]))
      // In the list, producer is an array holding 8 from the analyses, not the operation's 5.
      assertEquals(Seq(8.0), (all.head \ "producer").as[Seq[Double]])
      assertEquals(Seq(12.0), (all.head \ "laboratoryId").as[Seq[Double]])
      assertEquals(1, (all.head \ "countCorrectAnalysis").as[Int])
      assertEquals(1, (all.head \ "countIncorrectAnalysis").as[Int])

      // the campaign's contributor sees its operations with the analyses of the campaign's parameters
      val byCampaign = call(QUALITOMETER_OPERATION_BY_CAMPAIGN_ALL_READ, Json.obj("id" -> -1101, "user" -> "T1user")).as[Seq[JsValue]]
      assertEquals(Seq(1.0), byCampaign.map(o => (o \ "operation" \ "id").as[Double]))
      // Only the 1340 analysis appears because 1340 is the campaign's one parameter, so 1301 is
      // left out.
      assertEquals(Seq("1340"), (byCampaign.head \ "analysis").as[Seq[JsValue]].map(a => (a \ "parameter").as[String]))
      // T1other's code 78 is not the campaign contributor 77, so the list is empty.
      assertEquals(Json.arr(), call(QUALITOMETER_OPERATION_BY_CAMPAIGN_ALL_READ, Json.obj("id" -> -1101, "user" -> "T1other")))
    } finally {
      sql("delete from campagnes_sites where codecampagne = -1101", "delete from campagnes where codecampagne = -1101",
        "delete from campagnes_parametres where codecampagne = -1101", "delete from utilisateurs where login like 'T1%'")
      clean(st, "analyses_t1_ope")
    }
  }

  @Test def writeOperations(): Unit = {
    val st = -1301
    // Reads one column for this station as a string, and the table defaults to operations.
    def row(column: String, table: String = "qualitometres_points_operations") =
      value(s"select $column from $table where codequalitometre = $st")
    try {
      sql(s"insert into qualitometres (codequalitometre, codebss) values ($st, 'T1-WOP')")
      val op = Json.obj("qualitometer" -> st, "dateStart" -> new DateTime(2020, 5, 17, 0, 0).getMillis, "producer" -> 5,
        "support" -> 3, "producerRef" -> "T1R", "laboratoryId" -> 12, "comment" -> "T1a")
      val created = call(OPERATION_CREATE, Json.obj("operation" -> op, "user" -> "T1user"))
      assertEquals(1, (created \ "id").as[Double], 0)
      // Creation gives id 1 and an insert count of 2, and the next lines check the operation,
      // point 1 and sample rows.
      assertEquals(2, (created \ "insert").as[Int])
      assertEquals("T1user", row("loginmaj"))
      assertEquals("1", row("codepoint", "qualitometres_points"))
      assertEquals("T1R", row("referenceproducteurprincipal", "prelevements"))
      // Producer 5 here lets the update below show the analysis moving to producer 6.
      analysis(st, Json.obj("parameter" -> "1340", "producerId" -> 5))

      // the operation, its sample and the analyses of its sample follow the new producer
      val updated = op ++ Json.obj("id" -> 1, "producer" -> 6, "producerRef" -> "T1S", "comment" -> "T1b")
      // The update's user replaces the loginmaj that the creating user had set.
      assertEquals(Json.obj("update" -> 3), call(STATION_QUALITOMETER_OPERATION_UPDATE, Json.obj("operation" -> updated, "user" -> "T1u2")))
      assertEquals("T1b", row("commentaires"))
      assertEquals("T1u2", row("loginmaj"))
      assertEquals("T1S", row("referenceproducteurprincipal", "prelevements"))
      assertEquals("6", row("codeproducteur", "analyses_t1_wop"))

      // In this validation list, status 2 goes to the operation and labo 14 goes to the sample and
      // its analyses.
      val validation = Json.arr(Json.obj("qualitometerId" -> st, "qualitometerCode" -> "T1-WOP", "operationId" -> 1, "status" -> 2, "labo" -> 14))
      assertEquals(Json.obj("update" -> 3), call(STATION_QUALITOMETER_OPERATION_VALIDATION_UPDATE, validation))
      assertEquals("2", row("statut"))
      assertEquals("14", row("codelaboprincipal", "prelevements"))
      assertEquals("14", row("codelabo", "analyses_t1_wop"))

      // Deleting answers 3, then the count(*) reads confirm that the operation, sample and
      // analysis rows are gone.
      assertEquals(Json.obj("delete" -> 3), call(OPERATION_DELETE, Json.obj("qualitometerId" -> st, "operationId" -> 1)))
      assertEquals("0", row("count(*)"))
      assertEquals("0", row("count(*)", "prelevements"))
      assertEquals("0", row("count(*)", "analyses_t1_wop"))
    } finally clean(st, "analyses_t1_wop")
  }

  @Test def operationErrorAnswers(): Unit = {
    // Without "user" the campaign read answers 500, and an update whose operation has no id
    // answers 400 with "missing ids".
    assertEquals(Json.obj("error" -> 500), call(QUALITOMETER_OPERATION_BY_CAMPAIGN_ALL_READ, Json.obj("id" -> -1101)))
    assertEquals(Json.obj("error" -> 400, "message" -> "missing ids"),
      call(STATION_QUALITOMETER_OPERATION_UPDATE, Json.obj("operation" -> Json.obj("qualitometer" -> -1102), "user" -> "T1user")))
  }
}
