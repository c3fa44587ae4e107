/*
 * Tests the station lists by taxon and by job. Two stations share taxon T4X, but only -4030 has
 * support 13 and a run of job T4JOB. The rows are removed children first at the end.
 */
package controllers

import controllers.Service._
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsNumber, JsString, JsValue, Json}

class QualitometerListControllerTest {
  @Test def qualitometersByTaxonAndByJob(): Unit = {
    sql("insert into qualitometres (codequalitometre, codebss, nom) values (-4030, 'T4T', 'T4 taxon'), (-4031, 'T4U', null)",
      "insert into qualitometres_points_operations (codequalitometre, codeoperation, supportbiologique, jobexecutionid) " +
        "values (-4030, 1, 13, -4030), (-4031, 1, 4, null)",
      "insert into qualitometres_operations_liste (codequalitometre, codeoperation, codetaxon) values (-4030, 1, 'T4X'), (-4031, 1, 'T4X')",
      "insert into jobs (id, nom) values (-4030, 'T4JOB')",
      "insert into jobs_execution (id, job_id, execution_timestamp) values (-4030, -4030, '2020-06-01 12:00')")
    try {
      // Only -4030 has support 13, matching "code" 13, so -4031 is left out even though it shares
      // the taxon.
      assertEquals(Json.arr(Json.obj("id" -> -4030, "code" -> "T4T", "name" -> "T4 taxon")),
        call(QUALITOMETER_BY_TAXON_READ, Json.obj("code" -> "13", "codeTaxon" -> "T4X")))
      // The job is named rather than given by id, and the dates go as epoch millis.
      def byJob(start: JsValue, end: JsValue): JsValue =
        call(QUALITOMETER_BY_JOB_READ, Json.obj("job" -> "T4JOB", "startDate" -> start, "endDate" -> end))
      // The test expects the first window to contain the execution timestamp and the second not,
      // so only the first gives T4T.
      assertEquals(Seq("T4T"), byJob(JsNumber(1577836800000L), JsNumber(1609372800000L)).as[Seq[String]])
      assertEquals(Nil, byJob(JsNumber(1609459200000L), JsNumber(1640908800000L)).as[Seq[String]])
      // A string end date answers 400.
      assertEquals(Json.obj("error" -> 400), byJob(JsNumber(1577836800000L), JsString("not a date")))
    } finally sql("delete from jobs_execution where id = -4030", "delete from jobs where id = -4030",
      "delete from qualitometres_operations_liste where codequalitometre in (-4030, -4031)",
      "delete from qualitometres_points_operations where codequalitometre in (-4030, -4031)",
      "delete from qualitometres where codequalitometre in (-4030, -4031)")
  }
}
