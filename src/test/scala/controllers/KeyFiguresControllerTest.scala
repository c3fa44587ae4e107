/*
 * Checks that the key-figures operation count grows by one after an operation row is inserted, and
 * deletes that row afterwards.
 */
package controllers

import controllers.Service._
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsNull, Json}

class KeyFiguresControllerTest {
  @Test def keyFiguresCountOperations(): Unit = {
    // A def, so each use re-sends the request and parses the second "value" found in the reply.
    def operations = (call(QUALITY_KEYFIGURES, JsNull) \\ "value")(1).as[String].toInt
    val before = operations
    sql("insert into qualitometres_points_operations (codequalitometre, codeoperation) values (-901, 1)")
    try assertEquals(before + 1, operations)
    finally sql("delete from qualitometres_points_operations where codequalitometre = -901")
  }
}
