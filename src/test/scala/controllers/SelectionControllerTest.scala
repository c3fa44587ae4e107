/*
 * Drives SELECTION_UPDATE with batches of selection and selection-parameter entries, then reads
 * them back by type, all together and by code. The private helpers build the entry objects. clean
 * removes every row whose code starts with T3 from both selection tables, and each test calls it
 * in finally.
 */
package controllers

import controllers.Service._
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsObject, JsValue, Json}

class SelectionControllerTest {
  /**
   * parentCode is added only when a parent is given; otherwise the fold merges in an empty object.
   */
  private def selection(code: String, updateType: String, parent: Option[String] = None) = Json.obj("dataType" -> "SELECTION",
    "selectionInput" -> (Json.obj("code" -> code, "name" -> code, "listType" -> 93001, "updateType" -> updateType) ++
      parent.fold(Json.obj())(p => Json.obj("parentCode" -> p))))
  private def parameter(code: String, parameterCode: String, updateType: String) = Json.obj("dataType" -> "SELECTION_PARAMETER",
    "selectionParameterInput" -> Json.obj("code" -> code, "parameterCode" -> parameterCode, "updateType" -> updateType))
  private def update(entries: JsObject*): JsValue = call(SELECTION_UPDATE, Json.obj("input" -> entries))
  private def clean(): Unit = sql("delete from analyses_parametres_selections where code like 'T3%'",
    "delete from analyses_parametres_selections_titre where code like 'T3%'")

  @Test def selectionsUpdatedAndRead(): Unit = try {
    // Four entries give an update count of 4, one per entry.
    assertEquals(4, (update(selection("T3SEL", "INSERT"), selection("T3CHILD", "INSERT", Some("T3SEL")),
      parameter("T3SEL", "1340", "INSERT"), parameter("T3CHILD", "1301", "INSERT")) \ "update").as[Int])
    val byType = call(SELECTION_ALL_READ, Json.obj("type" -> 93001)).as[Seq[JsObject]]
    assertEquals(Set("T3SEL", "T3CHILD"), byType.map(s => (s \ "code").as[String]).toSet)
    assertTrue(call(SELECTION_ALL_READ, Json.obj()).as[Seq[JsObject]].exists(s => (s \ "code").as[String] == "T3CHILD"))
    val parameters = call(SELECTION_PARAMETER_ALL_READ, Json.obj("code" -> "T3SEL")).as[Seq[JsObject]]
    // Reading T3SEL also returns its child's parameter, tagged with childCode T3CHILD; both rows
    // carry num 1.
    assertEquals(Seq(("T3SEL", 1, "1340", None), ("T3SEL", 1, "1301", Some("T3CHILD"))), parameters.map(p =>
      ((p \ "code").as[String], (p \ "num").as[Int], (p \ "parameterCode").as[String], (p \ "childCode").asOpt[String])))
    assertEquals(2, (update(selection("T3SEL", "DELETE")) \ "update").as[Int])
    // The child's title row is still there, but its parent code is now null.
    assertEquals(null, value("select codeparent from analyses_parametres_selections_titre where code = 'T3CHILD'"))
  } finally clean()

  @Test def oneBadUpdateTypeRejectsTheWholeBatch(): Unit = try {
    // The three rejects are an unknown updateType, UPDATE on a parameter entry and an unknown
    // dataType.
    val bad = Seq(selection("T3BAD", "MERGE"), parameter("T3BAD", "1340", "UPDATE"), Json.obj("dataType" -> "T3TYPE"))
    bad.foreach { entry =>
      // Each reject is sent after a valid insert of T3BAD. The 400 answer, together with the zero
      // count below, shows that the valid entry is not applied either.
      assertEquals(400, (update(selection("T3BAD", "INSERT"), entry) \ "error").as[Int])
      assertEquals("0", value("select count(*) from analyses_parametres_selections_titre where code = 'T3BAD'"))
    }
  } finally clean()
}
