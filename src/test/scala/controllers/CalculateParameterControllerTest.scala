/*
 * Checks calculated parameters, which a message computes from a station's analyses following their
 * definitions in parametres, and checks the calco-carbonique methods of
 * CalculateParameterController directly on built analyses.
 */
package controllers

import controllers.Service._
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import model.Analysis
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsArray, Json}

class CalculateParameterControllerTest {
  /**
   * Builds an analysis with the positional values 0, -2301, -2301, a measure and a parameter;
   * remark, qualification and localization stay None unless given.
   */
  private def analysis(parameter: String, value: Double, remark: Option[String] = None, qualification: Option[String] = None,
                       localization: Option[String] = None) =
    Analysis(0, -2301, -2301, measure = Some(value), parameter = Some(parameter), remarkCode = remark,
      qualification = qualification, localization = localization)

  @Test def calculateInsertsThenCountsExisting(): Unit = {
    // Records whether parameter 5907 existed beforehand, since the insert below overwrites its
    // definition, so that finally deletes it only when this test added it.
    val had5907 = value("select count(*) from parametres where codeparametre = '5907'") != "0"
    try {
      sql("insert into qualitometres (codequalitometre, codebss) values (-2301, 'T2C'), (-2302, 'T2D')",
        "insert into qualitometres_points_operations (codequalitometre, codeoperation, datedebut) values " +
          "(-2301, -2301, '2020-04-01'), (-2302, -2302, '2020-04-01')",
        "insert into prelevements (numprelevement, codequalitometre, datedebut, codeoperation) values " +
          "(-2301, -2301, '2020-04-01', -2301), (-2302, -2302, '2020-04-01', -2302)",
        "insert into parametres values ('5907', '1301;1302;1347;1374;5541'), ('T2SUM', 'T2A;T2B') " +
          "on conflict (codeparametre) do update set codeparametrecalcule = excluded.codeparametrecalcule")
      // Ten analyses for T2C: the five sources of 5907, four for T2SUM with differing remark and
      // qualification codes, and a 1301 with no measure.
      app.injector.instanceOf[dao.itf.AnalysisDao].insert("T2C", Seq(analysis("1301", 12), analysis("1302", 7),
        analysis("1347", 20), analysis("1374", 80), analysis("5541", 400), analysis("T2A", 1),
        analysis("T2B", 0.5, remark = Some("10")), analysis("T2A", 4, qualification = Some("2")),
        analysis("T2B", 8, qualification = Some("3")),
        Analysis(0, -2301, -2301, parameter = Some("1301"))))
      // Both 5907 and T2SUM are computed and inserted; 1.25 is the T2SUM value the test expects
      // from this mix of T2A and T2B measures and codes.
      assertEquals(Json.obj("alreadyExist" -> 0, "insert" -> 2), call(QUALITY_PARAMETER_CALCULATE, Json.obj("id" -> -2301)))
      assertEquals("-2301 1.25", value("select codequalitometre || ' ' || resultat from analyses_t2c where codeparametre = 'T2SUM'"))
      // Run again for the same operation, both results already exist, so they are counted in
      // alreadyExist and nothing is written.
      assertEquals(Json.obj("alreadyExist" -> 2, "insert" -> 0),
        call(QUALITY_PARAMETER_CALCULATE, Json.obj("id" -> -2301, "idOperations" -> Seq("-2301"))))

      // The stored 5907 result of station -2301 is read back through the indicators call as class
      // 2.
      val results = call(STATION_QUALITY_INDICATORS_RESULTS, Json.obj("id" -> -2301, "parameters" -> Seq(5907), "user" -> "T2"))
        .as[JsArray].value
      assertEquals(1, results.size)
      assertEquals(-2301.0, (results.head \ "qualitometerId").as[Double], 0)
      // class 2 of the saturation index
      assertEquals(2.0, (results.head \ "result").as[Double], 0)

      // pH alone, in situ and in the laboratory: the class of their difference 0.5
      def ph(value: Double, localization: String) =
        Analysis(0, -2302, -2302, measure = Some(value), parameter = Some("1302"), localization = Some(localization))
      app.injector.instanceOf[dao.itf.AnalysisDao].insert("T2D", Seq(ph(7.6, "1"), ph(8.1, "2")))
      assertEquals(Json.obj("alreadyExist" -> 0, "insert" -> 1), call(QUALITY_PARAMETER_CALCULATE, Json.obj("id" -> -2302)))
      // With only two pH analyses at localizations 1 and 2, just 5907 is computed, and their 0.5
      // difference falls in class 4.
      assertEquals("4", value("select resultat from analyses_t2d where codeparametre = '5907'"))
    } finally sql("drop table if exists analyses_t2c, analyses_t2d", "delete from parametres where codeparametre = 'T2SUM'" +
      (if (had5907) "" else " or codeparametre = '5907'"),
      "delete from prelevements where codequalitometre in (-2301, -2302)",
      "delete from qualitometres_points_operations where codequalitometre in (-2301, -2302)",
      "delete from qualitometres where codequalitometre in (-2301, -2302)")
  }

  @Test def calciumCarbonateClassAndPhBranch(): Unit = {
    val controller = app.injector.instanceOf[CalculateParameterController]
    def inputs(ph: Double) = Seq(analysis("1301", 12), analysis("1302", ph), analysis("1347", 20), analysis("1374", 80),
      analysis("5541", 400))
    // With the other four inputs fixed, pH alone moves the class from 0 to 4; dropping the last
    // input, the 5541 analysis, makes the result NaN.
    assertEquals(Seq(0.0, 1.0, 2.0, 3.0, 4.0), Seq(6.5, 6.65, 7.0, 7.15, 7.5).map(ph => controller.calculateCalcoCarbonique(inputs(ph))))
    assertTrue(controller.calculateCalcoCarbonique(inputs(7).init).isNaN)

    assertEquals(0.5, controller.calculateCalcoCarboniqueWithPH(
      Seq(analysis("1302", 8.1, localization = Some("2")), analysis("1302", 7.6, localization = Some("1")))), 1e-9)
    assertTrue(controller.calculateCalcoCarboniqueWithPH(Seq(analysis("1302", 7.6, localization = Some("1")))).isNaN)
  }
}
