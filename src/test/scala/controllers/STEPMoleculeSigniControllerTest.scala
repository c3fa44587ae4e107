/*
 * Tests the significant-molecule calculation for a STEP code. The code is linked to a station
 * through stations_liens, the station's analyses decide which parameters count, and the named
 * selection is rewritten with them. The error tests cover a missing field, a code with no link, a
 * link without analyses, and analyses with nothing significant.
 */
package controllers

import controllers.Service._
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.Json

class STEPMoleculeSigniControllerTest {
  /**
   * Links the code to the station and gives the station one sample on operation 1.
   */
  private def station(id: Int, code: String) = sql(s"insert into qualitometres (codequalitometre, codebss) values ($id, '$code')",
    s"insert into stations_liens values ('$code', 5, $id, 1)",
    s"insert into prelevements (numprelevement, codequalitometre, datedebut, codeoperation) values (1, $id, '2021-06-01', 1)")

  private def analyses(code: String, id: Int, rows: String) = {
    T5Data.analysesTable(code)
    // Rows are inserted without a station, and then every row gets the station id.
    sql(s"insert into analyses_$code (numanalyse, numprelevement, codeparametre, codeunite, resultat, limitequantification, coderemarque) values $rows",
      s"update analyses_$code set codequalitometre = $id")
  }

  private def clean(ids: String) = sql(s"delete from stations_liens where idstationliee in ($ids)",
    s"delete from prelevements where codequalitometre in ($ids)", s"delete from qualitometres where codequalitometre in ($ids)")

  @Test def significantMoleculesReplaceTheSelection(): Unit = {
    station(-5020, "T5STEP")
    // 1340 gives 5 against a quantification limit of 1 with remark '1', while 1301 gives 0.5 with
    // remark '10'.
    analyses("T5STEP", -5020, "(1, 1, '1340', '162', 5, 1, '1'), (2, 1, '1301', '162', 0.5, 1, '10')")
    // 1301 is already in T5SEL, so the result shows the selection replaced rather than added to.
    sql("insert into analyses_parametres_selections values ('T5SEL', 1, '1301', null, 0)")
    try {
      val reply = call(CALCULATE_STEP_MOLECULE_SIGNI, Json.obj("codeSTEP" -> "T5STEP", "selectionCode" -> "T5SEL", "user" -> "T5user"))
      assertEquals(Json.obj("update" -> 1), reply)
      assertEquals("1340", value("select string_agg(codeparametre, ',') from analyses_parametres_selections where code = 'T5SEL'"))
    } finally {
      sql("drop table analyses_T5STEP", "delete from analyses_parametres_selections where code = 'T5SEL'")
      clean("-5020")
    }
  }

  @Test def stepErrors(): Unit = {
    station(-5021, "T5STEPA")
    station(-5022, "T5STEPB")
    analyses("T5STEPB", -5022, "(1, 1, '1301', '162', 0.5, 1, '10')")
    def error(code: String) = call(CALCULATE_STEP_MOLECULE_SIGNI, Json.obj("codeSTEP" -> code, "selectionCode" -> "T5SEL", "user" -> "T5user"))
    def notFound(message: String) = Json.obj("error" -> 404, "message" -> message)
    try {
      // Without selectionCode and user, the call answers 400.
      assertEquals(400, (call(CALCULATE_STEP_MOLECULE_SIGNI, Json.obj("codeSTEP" -> "T5STEPA")) \ "error").as[Int])
      assertEquals(notFound("Can't find qualitometer linked to this STEP"), error("T5NOLINK"))
      // T5STEPA is linked to a station but has no analyses table.
      assertEquals(notFound("Can't find analysis for linked qualitometer"), error("T5STEPA"))
      assertEquals(notFound("No significant molecule found"), error("T5STEPB"))
      // None of the error cases writes rows into T5SEL.
      assertEquals("0", value("select count(*) from analyses_parametres_selections where code = 'T5SEL'"))
    } finally {
      sql("drop table analyses_T5STEPB")
      clean("-5021, -5022")
    }
  }
}
