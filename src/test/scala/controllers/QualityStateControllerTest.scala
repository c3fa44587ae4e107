/*
 * Tests station states: create, update, whole-list replacement and delete on station -3001, then a
 * search whose window is widened to whole years. Each test body is a try whose finally clears the
 * states of stations -3999 to -3000.
 */
package controllers

import controllers.Service._
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsObject, Json}

class QualityStateControllerTest {
  /**
   * Epoch millis at noon local time on the given day.
   */
  private def millis(y: Int, m: Int, d: Int) = new DateTime(y, m, d, 12, 0).getMillis
  /**
   * (stateId, stateCode) pairs, sorted so that list order does not matter.
   */
  private def states(station: Int) = call(QUALITOMETER_STATES_READ, Json.obj("id" -> station)).as[Seq[JsObject]]
    .map(s => ((s \ "stateId").as[Double], (s \ "stateCode").as[String])).sorted
  private def clean(): Unit = sql("delete from qualitometres_etats where codequalitometre between -3999 and -3000")

  @Test def statesCreatedReadUpdatedReplacedAndDeleted(): Unit = try {
    // The create reply's "insert" carries the new state id.
    val id = (call(QUALITOMETER_STATES_CREATE, Json.obj("qualitometerId" -> -3001, "stateCode" -> "T3A",
      "startDate" -> millis(2015, 1, 1))) \ "insert").as[Double]
    assertEquals(Seq((id, "T3A")), states(-3001))
    assertEquals(Json.obj("update" -> 1), call(QUALITOMETER_STATES_UPDATE,
      Json.obj("qualitometerId" -> -3001, "stateId" -> id, "stateCode" -> "T3B")))
    assertTrue(call(QUALITY_STATES_ALL_READ, Json.obj()).as[Seq[JsObject]].exists(s =>
      (s \ "qualitometerId").as[Double] == -3001 && (s \ "stateCode").as[String] == "T3B"))
    // Replacing all states answers 2 and leaves only ids 93001 and 93002, so the earlier state is
    // gone.
    val replacement = Seq(93001, 93002).map(n => Json.obj("qualitometerId" -> -3001, "stateId" -> n, "stateCode" -> s"T3$n"))
    assertEquals(Json.obj("update" -> 2), call(QUALITOMETER_STATES_ALL_UPDATE, Json.obj("id" -> -3001, "states" -> replacement)))
    assertEquals(Seq((93001d, "T393001"), (93002d, "T393002")), states(-3001))
    assertEquals(Json.obj("delete" -> 1), call(QUALITOMETER_STATES_DELETE, Json.obj("id" -> -3001, "state" -> 93001)))
    assertEquals(Seq((93002d, "T393002")), states(-3001))
    // Without an id, the read answers 400.
    assertEquals(400, (call(QUALITOMETER_STATES_READ, Json.obj()) \ "error").as[Int])
  } finally clean()

  @Test def searchWidenedToWholeYears(): Unit = try {
    // Ids 93010 to 93012 come from zipWithIndex.
    Seq(("T3EARLY", millis(2014, 6, 1), millis(2015, 3, 1)), ("T3LATE", millis(2015, 11, 1), millis(2016, 2, 1)),
      ("T3BEFORE", millis(2014, 1, 1), millis(2014, 12, 30))).zipWithIndex.foreach { case ((code, start, end), i) =>
      call(QUALITOMETER_STATES_CREATE, Json.obj("qualitometerId" -> -3002, "stateId" -> (93010 + i), "stateCode" -> code,
        "startDate" -> start, "endDate" -> end))
    }
    // The window lies in mid-June 2015. T3EARLY ends in March and T3LATE starts in November, so
    // neither touches it, yet both are found because both fall in 2015. T3BEFORE lies wholly in
    // 2014 and is not found.
    val found = call(SEARCH_STATES, Json.obj("startDate" -> millis(2015, 6, 15), "endDate" -> millis(2015, 6, 20),
      "stations" -> Seq(-3002))).as[Seq[JsObject]].map(s => (s \ "stateCode").as[String])
    assertEquals(Set("T3EARLY", "T3LATE"), found.toSet)
  } finally clean()
}
