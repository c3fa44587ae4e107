/*
 * Covers threshold lists and their parameter thresholds through the batch
 * THRESHOLD_QUALITY_ALL_UPDATE, the reads and the rename THRESHOLD_UPDATE. It also covers
 * parameter thresholds with no parameter and code numbering on an empty title table. The helpers
 * build batch entries, and clean removes rows whose parameter starts with T3 or whose author is
 * T3user.
 */
package controllers

import controllers.Service._
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsObject, JsValue, Json}

class ThresholdControllerTest {
  /**
   * The fields are given as name-value pairs and become the thresholdInput object as given.
   */
  private def threshold(updateType: String, fields: (String, Json.JsValueWrapper)*) = Json.obj("dataType" -> "THRESHOLD",
    "updateType" -> updateType, "thresholdInput" -> Json.obj(fields: _*))
  /**
   * The list code goes into the parameter's thresholdType field, which ties the parameter
   * threshold to that list.
   */
  private def parameter(list: Int, parameterCode: String, threshold1: Double) = Json.obj("dataType" -> "PARAMETER_THRESHOLD",
    "updateType" -> "INSERT", "parameterThresholdInput" -> Json.obj("parameterCode" -> parameterCode, "unit" -> "162",
      "threshold1" -> threshold1, "thresholdType" -> list, "listType" -> "0"))
  private def update(entries: JsObject*): JsValue = call(THRESHOLD_QUALITY_ALL_UPDATE, Json.obj("user" -> "T3user", "input" -> entries))
  private def clean(): Unit = sql("delete from analyses_seuils where codeparametre like 'T3%'",
    "delete from analyses_seuils_titres where auteur = 'T3user'")

  @Test def thresholdsInsertedReadAndUpdated(): Unit = try {
    // The next free list code, max + 1 (1 on an empty table). The test expects the list to get it
    // and the child to get code + 1.
    val code = value("select coalesce(max(code), 0) + 1 from analyses_seuils_titres").toInt
    assertEquals(4, (update(threshold("INSERT", "thresholdType" -> "0", "name" -> "T3 list", "status" -> 1),
      threshold("INSERT", "thresholdType" -> "A", "name" -> "T3 child", "referenceCode" -> code.toString),
      parameter(code, "T3P1", 50), parameter(code + 1, "T3P2", 7)) \ "update").as[Int])

    val all = call(THRESHOLD_ALL_READ, Json.obj()).as[Seq[JsObject]].filter(t => (t \ "author").asOpt[String].contains("T3user"))
    // The child was inserted with thresholdType "A" but reads back as "0", like its parent.
    assertEquals(Seq((code, "T3 list", "0"), (code + 1, "T3 child", "0")),
      all.map(t => ((t \ "code").as[Int], (t \ "name").as[String], (t \ "thresholdType").as[String])).sortBy(_._1))
    assertEquals("T3 list", (call(THRESHOLD_READ, Json.obj("id" -> code, "type" -> "A")) \ "name").as[String])
    // Reading the list gives its own T3P1 with no isFromChild field, plus the child's T3P2 with
    // isFromChild true.
    val parameters = call(THRESHOLD_QUALITY_READ, Json.obj("id" -> code, "type" -> "0")).as[Seq[JsObject]]
    assertEquals(Seq(("T3P1", 50d, None), ("T3P2", 7d, Some(true))), parameters.map(p =>
      ((p \ "parameterCode").as[String], (p \ "threshold1").as[Double], (p \ "isFromChild").asOpt[Boolean])))

    val renamed = Json.obj("code" -> code, "thresholdType" -> "0", "name" -> "T3 renamed")
    // Renaming an existing list counts one update and no insert.
    assertEquals(Json.obj("update" -> 1, "insert" -> 0), call(THRESHOLD_UPDATE, renamed))
    assertEquals("T3 renamed", value(s"select libelle from analyses_seuils_titres where code = $code"))
    // The same rename on a code that does not exist, -3001, answers 401.
    assertEquals(Json.obj("error" -> 401), call(THRESHOLD_UPDATE, renamed + ("code" -> Json.toJson(-3001))))

    // Deleting the list counts 2. Afterwards the child row (code + 1) is still there but its
    // reference code is null.
    assertEquals(2, (update(threshold("DELETE", "code" -> code, "thresholdType" -> "A")) \ "update").as[Int])
    assertEquals(null, value(s"select codereference from analyses_seuils_titres where code = ${code + 1}"))
  } finally clean()

  /**
   * A parameter threshold with no parameterCode, found through its list type -3002, can be
   * inserted and then deleted again; the count afterwards must be 0.
   */
  @Test def parameterThresholdWithoutParameterIsDeleted(): Unit = try {
    def entry(updateType: String) = Json.obj("dataType" -> "PARAMETER_THRESHOLD", "updateType" -> updateType,
      "parameterThresholdInput" -> Json.obj("threshold1" -> 1, "thresholdType" -> -3002, "listType" -> "0"))
    assertEquals(1, (update(entry("INSERT")) \ "update").as[Int])
    assertEquals(1, (update(entry("DELETE")) \ "update").as[Int])
    assertEquals("0", value("select count(*) from analyses_seuils where typeseuil = -3002"))
  } finally sql("delete from analyses_seuils where typeseuil = -3002")

  @Test def firstThresholdOfAnEmptyTableGetsCode1(): Unit = {
    // The real titles are copied into t3_seuils_titres and the table is emptied, so the first
    // insert sees no existing code.
    sql("create table t3_seuils_titres as select * from analyses_seuils_titres", "delete from analyses_seuils_titres")
    try {
      // On an empty table the new title gets code 1.
      assertEquals(1, (update(threshold("INSERT", "name" -> "T3 first")) \ "update").as[Int])
      assertEquals("1", value("select code from analyses_seuils_titres where auteur = 'T3user'"))
    } finally sql("delete from analyses_seuils_titres",
      "insert into analyses_seuils_titres select * from t3_seuils_titres", "drop table t3_seuils_titres")
  }
}
