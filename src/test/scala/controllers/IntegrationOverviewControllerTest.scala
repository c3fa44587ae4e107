/*
 * Tests the integration overview: the read of analysis controls, the conformity read and update
 * over a job's operations, and how ConformityResult and OutlierResult turn IAVal values into error
 * lists. It also tests the wording of the alert getNewCms builds. T5Data creates a bare analyses
 * table for a station code with only the columns the parsers read.
 */
package controllers

import controllers.Service._
import fr.aquasys.daeau.iaeau.model.IAVal
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import model.{ConformityResult, JobOutlier, OutlierResult}
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsNull, JsValue, Json}

/** Tables of the T5 tests. */
object T5Data {
  /**
   * Space-separated column names; each becomes a varchar column, and each name in reals below
   * becomes a real column.
   */
  private val texts = "accreditation codeparametre codeunite coderemarque codelieu codedifficulte codequalification codemethode " +
    "codefraction codemethodefraction codesupport statutmesure commentaireanalyse commentaireresultat codesolvant"
  private val reals = "numanalyse numprelevement codequalitometre codeproducteur codelabo resultat incertitudeanalytique " +
    "resultatref limitequantification limitedetection seuilsaturation volumefiltre"

  /** analyses_<code> with the columns the parsers read */
  def analysesTable(code: String): Unit = sql(s"create table analyses_$code (${texts.split(' ').map(_ + " varchar").mkString(", ")}, " +
    s"${reals.split(' ').map(_ + " real").mkString(", ")}, dateanalyse timestamp, heureanalyse timestamp, numechantillon integer)")
}

class IntegrationOverviewControllerTest {
  @Test def analysisControlsAreRead(): Unit = {
    // The check uses contains rather than equality, since the table can hold other controls.
    sql("insert into analyses_controles values ('T5C1', 'T5 message')")
    try assertTrue(call(ANALYSIS_CONTROL_ALL_READ, JsNull).as[Seq[JsValue]].contains(Json.obj("code" -> "T5C1", "message" -> "T5 message")))
    finally sql("delete from analyses_controles where code = 'T5C1'")
  }

  @Test def conformityAnswersEachAnalysisWithItsErrorsAndUpdateSetsStatuses(): Unit = {
    // Seeds station -5010 with job T5job, run on 2021-06-15. Operation 1 has no job run and has
    // samples 1 and 3; operation 2 belongs to the run and has sample 2.
    sql("insert into qualitometres (codequalitometre, codebss, nom) values (-5010, 'T5CONF', 'T5')",
      "insert into jobs values (-5010, 'T5job')", "insert into jobs_execution values (-5010, -5010, '2021-06-15')",
      """insert into qualitometres_points_operations (codequalitometre, codeoperation, codepoint, datedebut, jobexecutionid)
         values (-5010, 1, 1, '2021-01-01', null), (-5010, 2, 1, '2021-06-01', -5010)""",
      """insert into prelevements (numprelevement, codequalitometre, datedebut, heuredebut, codeoperation) values
         (1, -5010, '2021-01-01', '1899-12-30 10:00', 1), (3, -5010, '2021-02-01', '1899-12-30 10:00', 1),
         (2, -5010, '2021-06-01', '1899-12-30 10:00', 2)""")
    T5Data.analysesTable("T5CONF")
    // Analyses 1 and 2 put parameter 1340 at 10 and 12 in operation 1, analysis 3 jumps to 100 in
    // operation 2, and analysis 4 has no unit.
    sql("""insert into analyses_T5CONF (numanalyse, numprelevement, codequalitometre, codeparametre, codeunite, resultat) values
           (1, 1, -5010, '1340', '162', 10), (2, 3, -5010, '1340', '162', 12), (3, 2, -5010, '1340', '162', 100),
           (4, 2, -5010, '1301', null, 5)""")
    try {
      val filter = Json.obj("job" -> "T5job", "jobStartDate" -> "2021-06-01", "jobEndDate" -> "2021-06-30",
        "conformitySandre" -> true, "outliers" -> true, "stations" -> Seq(-5010))
      val reply = call(ANALYSIS_CONFORMITY_ALL_READ, Json.obj("user" -> "T5user", "filter" -> filter)).as[Seq[JsValue]]
      // Only the analyses of the job's operation are answered: 3 with the outlier flag and 4 with
      // a conformity error, each carrying the station's code.
      assertEquals(Map(3d -> Seq("OUT_HIGH"), 4d -> Seq("E2")),
        reply.map(a => (a \ "numAnalyse").as[Double] -> (a \ "errors").as[Seq[String]]).toMap)
      assertEquals(Seq("T5CONF"), reply.map(a => (a \ "stationCode").as[String]).distinct)

      // one analysis of the operation at each status: the tie gives the lowest, 2
      def update(analysis: Int, status: String) = Json.obj("code" -> "T5CONF", "stationId" -> -5010, "numSample" -> 2,
        "numAnalyse" -> analysis, "status" -> status, "qualification" -> "1")
      // The reply counts 3 for two analysis updates, and the test then checks both the analysis
      // status and the operation status that follows from it.
      assertEquals(Json.obj("success" -> 3), call(ANALYSIS_CONFORMITY_UPDATE, Json.arr(update(3, "2"), update(4, "3"))))
      assertEquals("2", value("select statutmesure from analyses_T5CONF where numanalyse = 3"))
      assertEquals(2d, value("select statut from qualitometres_points_operations where codequalitometre = -5010 and codeoperation = 2").toDouble, 0)
    } finally sql("drop table analyses_T5CONF", "delete from prelevements where codequalitometre = -5010",
      "delete from qualitometres_points_operations where codequalitometre = -5010", "delete from jobs_execution where id = -5010",
      "delete from jobs where id = -5010", "delete from qualitometres where codequalitometre = -5010")
  }

  @Test def conformityAndOutlierResultsReadNAAsNoError(): Unit = {
    // Builds a result from four IAVal values in order: station -5010, a missing value that becomes
    // -1, 3, and the errors.
    def conformity(errors: IAVal) = ConformityResult.toResult(Seq(IAVal(Some(-5010d)), IAVal(None), IAVal(Some(3d)), errors))
    assertEquals(ConformityResult(-5010, -1, 3, Seq()), conformity(new IAVal("NA")))
    assertEquals(Seq(), conformity(IAVal(None, None)).errors)
    // A trailing comma adds no empty error, just as NA and an empty value add none.
    assertEquals(Seq("E1", "E4"), conformity(new IAVal("E1,E4,")).errors)
    val date = new DateTime(2021, 6, 1, 0, 0)
    // OutlierResult reads its IAVal the same way, splitting on commas and treating NA as no error.
    assertEquals(Seq(), OutlierResult.toResult(-5010, date, "1340", new IAVal("NA")).errors)
    assertEquals(Seq(), OutlierResult.toResult(-5010, date, "1340", IAVal(None, None)).errors)
    assertEquals(Seq("OUT_HIGH", "OUT_LOW"), OutlierResult.toResult(-5010, date, "1340", new IAVal("OUT_HIGH,OUT_LOW")).errors)
  }

  @Test def newCmsWordsItsCounts(): Unit = {
    val controller = app.injector.instanceOf[IntegrationOverviewController]
    val parameter = JobOutlier("T5X", None, None, new DateTime(2021, 6, 1, 0, 0), new DateTime(2021, 6, 30, 0, 0), None, None, None)
    // label strips the period suffix, which is built from the start and end dates of parameter.
    def label(outliers: Int, conformity: Int) = controller.getNewCms(outliers, conformity, "T5user", parameter).comment.get
      .stripSuffix(" sur la période du 01/06/2021 au 30/06/2021")
    assertEquals("Données aberrantes sur la station: T5X", controller.getNewCms(1, 0, "T5user", parameter).title)
    // A count of 1 takes the singular, and two counts are joined with et and a plural verb.
    assertEquals("1 donnée aberrante a été détectée", label(1, 0))
    assertEquals("1 donnée non conforme a été détectée", label(0, 1))
    assertEquals("1 donnée aberrante et 1 donnée non conforme ont été détectées", label(1, 1))
    assertEquals("3 données aberrantes et 2 données non conformes ont été détectées", label(3, 2))
  }
}
