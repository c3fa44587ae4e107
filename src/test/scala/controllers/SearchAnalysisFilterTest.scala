/*
 * Calls the contributor and network filters of SearchAnalysisController directly on three
 * in-memory qualitometers, against link rows inserted for the test. The stations themselves are
 * never stored; only stations_contributeurs and stations_reseaux are read and cleaned.
 */
package controllers

import controllers.Service._
import fr.aquasys.daeau.quality.model.Qualitometer
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

class SearchAnalysisFilterTest {
  @Test def filtersKeepStationsLinkedInsideTheWindow(): Unit = {
    val stations = Seq(-5050, -5051, -5052).map(id => Qualitometer(id, s"T5F$id", None, None, None, None, None, None, None, None))
    // -5050 linked inside 2020, -5051 from before it, -5052 to another contributor or network
    val links = "(-5050, %s, '2020-02-01', '2020-03-01'), (-5051, %<s, '2019-06-01', '2020-03-01'), (-5052, %s, '2020-02-01', '2020-03-01')"
    // In the format string %<s reuses the previous argument. This links -5050 and -5051 to the
    // first value and -5052 to the second; network codes are quoted because they are passed as
    // text.
    sql("insert into stations_contributeurs values " + links.format("-5050", "-5051"),
      "insert into stations_reseaux values " + links.format("'-5050'", "'-5051'"))
    val controller = app.injector.instanceOf[SearchAnalysisController]
    val (start, end) = (Some(new DateTime(2020, 1, 1, 0, 0)), Some(new DateTime(2020, 12, 31, 0, 0)))
    try {
      // The window is all of 2020. Station -5051 is dropped: its link starts on 2019-06-01, so
      // ending inside the window is not enough.
      assertEquals(Seq(-5050d), controller.filterByContributors(stations, Some(-5050), start, end).map(_.id))
      assertEquals(Seq(-5050d), controller.filterByNetwork(stations, Some("-5050"), start, end).map(_.id))
      // With no network given, the input list comes back unchanged.
      assertEquals(stations, controller.filterByNetwork(stations, None, start, end))
    } finally sql("delete from stations_contributeurs where idstation in (-5050, -5051, -5052)",
      "delete from stations_reseaux where idstation in (-5050, -5051, -5052)")
  }
}
