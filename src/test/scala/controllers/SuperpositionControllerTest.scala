/*
 * Walks one superposition through create, read, list by user, update and delete over RPC, then
 * checks the answers once it is gone. The finally block deletes by loginmaj, so the creating user
 * is stored as the update login.
 */
package controllers

import controllers.Service._
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.Json

class SuperpositionControllerTest {
  @Test def superpositionCreateReadListUpdateDelete(): Unit = {
    // A fixed millisecond instant, compared exactly with the startDate that is read back as a
    // Long.
    val start = 1434362400000L
    try {
      val created = call(QUALITOMETER_SUPERPOSITION_CREATE, Json.obj("user" -> "T3user",
        "superpositionInput" -> Json.obj("title" -> "T3 sup", "parameter" -> "1340", "startDate" -> start)))
      assertEquals(1, (created \ "insert").as[Int])
      val code = (created \ "id").as[Double]
      val read = call(QUALITOMETER_SUPERPOSITION_READ, Json.obj("code" -> code))
      assertEquals("T3 sup", (read \ "title").as[String])
      // listCode is the same code that the create call returned as its id.
      assertEquals(code, (read \ "listCode").as[Double], 0)
      assertEquals(start, (read \ "startDate").as[Long])
      val listed = call(QUALITOMETER_SUPERPOSITION_BY_USER_ALL_READ, Json.obj("user" -> "T3user")).as[Seq[play.api.libs.json.JsObject]]
      assertEquals(Seq("T3 sup"), listed.map(s => (s \ "title").as[String]))

      val update = Json.obj("code" -> code, "user" -> "T3user",
        "superpositionInput" -> Json.obj("title" -> "T3 sup2", "updateLogin" -> "T3user"))
      assertEquals(1, (call(QUALITOMETER_SUPERPOSITION_UPDATE, update) \ "update").as[Int])
      val updated = call(QUALITOMETER_SUPERPOSITION_READ, Json.obj("code" -> code))
      assertEquals("T3 sup2", (updated \ "title").as[String])
      assertEquals(code, (updated \ "listCode").as[Double], 0)
      // The update input has no parameter, and the parameter is gone after it, so an update
      // replaces the stored fields instead of merging them.
      assertFalse((updated \ "parameter").isDefined)

      assertEquals(1, (call(QUALITOMETER_SUPERPOSITION_DELETE, Json.obj("code" -> code)) \ "delete").as[Int])
      // Once deleted, read and update both answer 404, and a second delete reports 0 rows.
      assertEquals(404, (call(QUALITOMETER_SUPERPOSITION_READ, Json.obj("code" -> code)) \ "error").as[Int])
      assertEquals(404, (call(QUALITOMETER_SUPERPOSITION_UPDATE, update) \ "error").as[Int])
      assertEquals(0, (call(QUALITOMETER_SUPERPOSITION_DELETE, Json.obj("code" -> code)) \ "delete").as[Int])
      // A code that is not a number is rejected with 400.
      assertEquals(Json.obj("error" -> 400), call(QUALITOMETER_SUPERPOSITION_READ, Json.obj("code" -> "T3")))
    } finally sql("delete from qualitometres_superpositions where loginmaj = 'T3user'")
  }
}
