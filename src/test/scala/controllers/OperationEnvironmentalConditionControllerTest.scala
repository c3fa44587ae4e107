/*
 * Takes the environmental conditions of operation 1 at station -5030 through create, list, update
 * and delete, expecting ids 1 and 2 in creation order. The station's condition rows are deleted at
 * the end.
 */
package controllers

import controllers.Service._
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsValue, Json}

class OperationEnvironmentalConditionControllerTest {
  @Test def conditionsAreCreatedReadUpdatedAndDeleted(): Unit = {
    val operation = Json.obj("qualitometer" -> -5030, "operation" -> 1)
    def condition(value: Double) = Json.obj("parameterCode" -> "1301", "value" -> value, "comment" -> "T5")
    // Reads (id, value) pairs; it is a def, so each use asks again.
    def all = call(OPERATION_ENVIRONMENT_ALL_READ, operation).as[Seq[JsValue]].map(c => (c \ "id").as[Double] -> (c \ "value").as[Double])
    try {
      assertEquals(Json.obj("insert" -> 1), call(OPERATION_ENVIRONMENT_CREATE, operation + ("condition" -> condition(12.5))))
      assertEquals(Json.obj("insert" -> 1), call(OPERATION_ENVIRONMENT_CREATE, operation + ("condition" -> condition(20))))
      // Sorted, so the reply order plays no part in the check.
      assertEquals(Seq(1d -> 12.5, 2d -> 20d), all.sorted)
      assertEquals(Json.obj("update" -> 1), call(OPERATION_ENVIRONMENT_UPDATE, operation ++ Json.obj("id" -> 1, "condition" -> condition(13))))
      // "id" is added with + and Json.toJson, and afterwards only condition 1, now updated to 13,
      // should remain.
      assertEquals(Json.obj("delete" -> 1), call(OPERATION_ENVIRONMENT_DELETE, operation + ("id" -> Json.toJson(2))))
      assertEquals(Seq(1d -> 13d), all)
    } finally sql("delete from qualitometres_points_operations_env where codequalitometre = -5030")
  }
}
