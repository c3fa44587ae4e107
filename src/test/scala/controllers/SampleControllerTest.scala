/*
 * Creates, reads and lists samples over RPC for one qualitometer code, then checks how the Sample
 * model rewrites its start date and start hour. The first test deletes its prelevements rows in
 * finally, so they are removed even when an assertion fails.
 */
package controllers

import controllers.Service._
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import model.Sample
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsValue, Json}

class SampleControllerTest {
  /**
   * A negative station code; the finally block deletes every sample created under it.
   */
  private val st = -1401

  @Test def createReadAndListSamples(): Unit = {
    val start = new DateTime(2020, 5, 17, 14, 30)
    def create(operation: Int) = call(SAMPLE_CREATE, Json.obj("qualitometer" -> st, "startDate" -> start.getMillis,
      "startHour" -> start.getMillis, "operation" -> operation))
    try {
      // Ids come back as 1 and then 2, so sample numbering for a station with no samples starts at
      // 1.
      assertEquals(1, (create(1) \ "id").as[Double], 0)
      assertEquals(2, (create(2) \ "id").as[Double], 0)
      val sample = call(QUALITOMETER_SAMPLE_READ, Json.obj("qualitometerId" -> st, "sampleId" -> 2))
      assertEquals(2, (sample \ "operation").as[Double], 0)
      // Only the day of the start date is stored: 14:30 on 2020-05-17 reads back as midnight of
      // that day.
      assertEquals(start.withTimeAtStartOfDay.getMillis, (sample \ "startDate").as[DateTime].getMillis)
      assertEquals(Json.obj("error" -> 404), call(QUALITOMETER_SAMPLE_READ, Json.obj("qualitometerId" -> st, "sampleId" -> 3)))
      val all = call(SAMPLE_BY_STATION_ALL_READ, Json.obj("id" -> st)).as[Seq[JsValue]]
      assertEquals(Seq(1.0, 2.0), all.map(s => (s \ "id").as[Double]).sorted)
    } finally sql(s"delete from prelevements where codequalitometre = $st")
  }

  @Test def sampleKeepsTheDayAndMovesTheHourOntoTheBaseDate(): Unit = {
    val day = new DateTime(2021, 2, 10, 14, 30, 15, 123)
    val sample = Sample(0, st, day, Some(new DateTime(2021, 2, 10, 14, 30)), 1)
    // The time of day, down to the 15 s 123 ms, is dropped from startDate.
    assertEquals(new DateTime(2021, 2, 10, 0, 0), sample.startDate)
    // The expected hours sit on the 1899 base date and are 50 min 39 s earlier than the given
    // clock time; at 00:10 on the next line this crosses midnight, so the date becomes 1899-12-29.
    assertEquals(Some(new DateTime(1899, 12, 30, 13, 39, 21)), sample.startHour)
    assertEquals(Some(new DateTime(1899, 12, 29, 23, 19, 21)), Sample(0, st, day, Some(new DateTime(2021, 2, 10, 0, 10)), 1).startHour)
    assertEquals(None, Sample(0, st, day, None, 1).startHour)
  }
}
