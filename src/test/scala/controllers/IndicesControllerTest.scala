/*
 * Drives an operation's indices through create, read, update, search and delete on station -2201,
 * visible to user T2U2, and removes every seeded row in finally.
 */
package controllers

import controllers.Service._
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsArray, Json}

class IndicesControllerTest {
  @Test def indicesCreateReadUpdateSearchDelete(): Unit = {
    // One body serves create, update and delete, differing only in result, so update and delete
    // reach the row created first.
    def indice(result: Double) = Json.obj("user" -> "T2U2", "indices" -> Json.obj("qualitometerId" -> -2201,
      "operationId" -> -2201, "parameter" -> 1000, "unit" -> 10, "result" -> result, "remarkCode" -> 1))
    def read = call(OPERATION_INDICES_READ, Json.obj("qualitometerId" -> -2201, "operationId" -> -2201)).as[JsArray].value
    def search(criteria: (String, Json.JsValueWrapper)*) =
      // Every search carries the user and a start date of 1 January 2020 in epoch milliseconds,
      // with the given criteria merged onto that object.
      call(SEARCH_INDICES, Json.obj("user" -> "T2U2", "startDate" -> new DateTime(2020, 1, 1, 0, 0).getMillis) ++
        Json.obj(criteria: _*)).as[JsArray].value
    try {
      sql("insert into qualitometres (codequalitometre, codebss, nom) values (-2201, 'T2I', 'T2 indices')",
        "insert into utilisateurs_stations values ('T2U2', -2201)",
        "insert into qualitometres_points_operations (codequalitometre, codeoperation, datedebut, statut) " +
          "values (-2201, -2201, '2020-05-01', 1)")
      assertEquals(Json.obj("insert" -> 1), call(OPERATION_INDICES_CREATE, indice(12.5)))
      assertEquals(12.5, (read.head \ "result").as[Double], 0)

      assertEquals(Json.obj("update" -> 1), call(OPERATION_INDICES_UPDATE, indice(15)))
      assertEquals(Seq(15.0), read.map(i => (i \ "result").as[Double]))
      // The update also records the user as loginmaj on the operation row.
      assertEquals("T2U2", value("select loginmaj from qualitometres_points_operations where codequalitometre = -2201"))

      val found = search("stations" -> Seq("T2I"), "parameter" -> "1000")
      assertEquals(1, found.size)
      assertEquals(Seq("T2I", "1000", "1"), Seq("stationCode", "parameter", "status").map(k => (found.head \ k).as[String]))
      assertEquals(15.0, (found.head \ "result").as[Double], 0)
      // A qualitometer criterion of T2I still finds the result when the stations list names only
      // T2X, while a different parameter finds nothing.
      assertEquals(1, search("qualitometer" -> "T2I", "stations" -> Seq("T2X")).size)
      assertTrue(search("stations" -> Seq("T2I"), "parameter" -> "1001").isEmpty)

      assertEquals(Json.obj("delete" -> 1), call(OPERATION_INDICES_DELETE, indice(15)))
      assertTrue(read.isEmpty)
    } finally sql("delete from qualitometres_operations_resultats where codequalitometre = -2201",
      "delete from qualitometres_points_operations where codequalitometre = -2201",
      "delete from utilisateurs_stations where login = 'T2U2'", "delete from qualitometres where codequalitometre = -2201")
  }
}
