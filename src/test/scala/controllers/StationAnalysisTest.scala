/*
 * withStations seeds three qualitometers, station rights for one user, four samples and analyses
 * in per-station tables, runs the test body, and then always drops and deletes all of it. The
 * tests ask over RPC which of the user's stations measure a parameter, and for the indicator
 * results of a station's latest sample.
 */
package controllers

import controllers.Service._
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import model.Analysis
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsArray, Json}

class StationAnalysisTest {
  // -2101 (a code with a hyphen) and -2102 granted to T2U1, -2103 not; 1340 measured at -2101 (two samples) and -2103
  private def withStations(test: => Unit): Unit = {
    try {
      // The BSS code T2-P1 is stored in the table analyses_t2_p1, the name the finally block
      // drops.
      sql("insert into qualitometres (codequalitometre, codebss) values (-2101, 'T2-P1'), (-2102, 'T2P2'), (-2103, 'T2P3')",
        "insert into utilisateurs_stations values ('T2U1', -2101), ('T2U1', -2102)",
        "insert into prelevements (numprelevement, codequalitometre, datedebut, codeoperation) values " +
          "(-2101, -2101, '2020-02-01', -2101), (-2102, -2101, '2020-06-01', -2102), (-2103, -2102, '2020-02-01', -2103), " +
          "(-2104, -2103, '2020-02-01', -2104)")
      val analyses = app.injector.instanceOf[dao.itf.AnalysisDao]
      // Every analysis built here has the unit "T2", which the indicator test reads back.
      def analysis(sample: Double, station: Double, parameter: String, value: Double) =
        Analysis(0, sample, station, measure = Some(value), parameter = Some(parameter), unit = Some("T2"))
      analyses.insert("T2-P1", Seq(analysis(-2101, -2101, "1340", 10), analysis(-2102, -2101, "1340", 20),
        analysis(-2102, -2101, "1301", 5)))
      analyses.insert("T2P2", Seq(analysis(-2103, -2102, "1301", 5)))
      analyses.insert("T2P3", Seq(analysis(-2104, -2103, "1340", 5)))
      // The body runs inside try, so the cleanup in finally happens even when an assertion fails.
      test
    } finally sql("drop table if exists analyses_t2_p1, analyses_t2p2, analyses_t2p3",
      "delete from prelevements where codequalitometre in (-2101, -2102, -2103)",
      "delete from utilisateurs_stations where login = 'T2U1'",
      "delete from qualitometres where codequalitometre in (-2101, -2102, -2103)")
  }

  @Test def stationsByParameterAmongUserStations(): Unit = withStations {
    // Parameter 1340 is measured at -2101 and -2103, but T2U1 has rights only on -2101 and -2102,
    // so only -2101 is left.
    val found = call(STATION_QUALITOMETER_BY_PARAMETER, Json.obj("parameters" -> Seq("1340"), "user" -> "T2U1"))
    assertEquals(Seq(-2101.0), found.as[Seq[Double]])
  }

  @Test def indicatorResultsOfLatestSample(): Unit = withStations {
    val results = call(STATION_QUALITY_INDICATORS_RESULTS, Json.obj("id" -> -2101, "parameters" -> Seq(1340), "user" -> "T2U1"))
      .as[JsArray].value
    assertEquals(1, results.size)
    assertEquals(-2101.0, (results.head \ "qualitometerId").as[Double], 0)
    // The latest sample of -2101 is -2102 (2020-06-01), so its result of 20 is returned and the
    // earlier 10 is not.
    assertEquals(20.0, (results.head \ "result").as[Double], 0)
    assertEquals("T2", (results.head \ "unit").as[String])
    // A station with no data, -2109, answers 404.
    assertEquals(Json.obj("error" -> 404),
      call(STATION_QUALITY_INDICATORS_RESULTS, Json.obj("id" -> -2109, "parameters" -> Seq(1340), "user" -> "T2U1")))
  }
}
