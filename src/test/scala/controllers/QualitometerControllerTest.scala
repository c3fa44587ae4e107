/*
 * Tests the station routes: creation and update with contributor and network links, reads filtered
 * by a user's rights, sampling points and locations, and water mass, network and producer links.
 * Test stations use negative ids and codes starting with T4. Rows are set up with SQL or through
 * the routes, and drop removes them in each finally. Ids and coordinates are read with as[Double],
 * so expected values are Doubles.
 */
package controllers

import controllers.Service._
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsNull, JsObject, JsValue, Json}

class QualitometerControllerTest {
  /**
   * Reads a JSON array of objects and keeps each "id"; as throws when the shape does not match,
   * which fails the test.
   */
  private def ids(js: JsValue) = js.as[Seq[JsObject]].map(o => (o \ "id").as[Double])
  /**
   * Returns the object with the given id, if any, and callers use .get where it must exist.
   */
  private def byId(js: JsValue, id: Double) = js.as[Seq[JsObject]].find(o => (o \ "id").as[Double] == id)
  /**
   * Curried, so of("id") can be handed straight to map.
   */
  private def of(key: String)(o: JsValue) = (o \ key).as[Double]

  /**
   * The subquery selects station ids by codebss, so link tables keyed by idstation and tables
   * keyed by codequalitometre are cleared first and the qualitometres rows last. Deleting the
   * stations earlier would leave the subquery empty and the links behind.
   */
  private def drop(codes: String*): Unit = {
    val station = s"(select codequalitometre from qualitometres where codebss in (${codes.map("'" + _ + "'").mkString(",")}))"
    sql(Seq("stations_contributeurs", "stations_reseaux", "stations_massesdeau").map(t => s"delete from $t where idstation in $station") ++
      Seq("qualitometres_points", "qualitometres_points_operations", "utilisateurs_stations")
        .map(t => s"delete from $t where codequalitometre in $station") :+
      s"delete from qualitometres where codebss in (${codes.map("'" + _ + "'").mkString(",")})": _*)
  }

  @Test def createReadUpdateDeleteQualitometer(): Unit = {
    // T4B is inserted by SQL only, so the delete by code can be checked at the end.
    sql("insert into qualitometres (codequalitometre, codebss) values (-4002, 'T4B')")
    try {
      // Linked to contributor -4001 and network T4N, which the id read must return.
      val station = Json.obj("code" -> "T4A", "name" -> "T4 station", "x" -> 1.5, "y" -> 2.5, "projection" -> 26,
        "stationType" -> 1, "contributors" -> Json.arr(Json.obj("idContributor" -> -4001)),
        "networks" -> Json.arr(Json.obj("idNetwork" -> "T4N")))
      val created = call(QUALITOMETER_CREATE, station)
      assertEquals(1, (created \ "insert").as[Int])
      val id = of("id")(created)
      // Creating the same code again answers a message instead of adding a second row.
      assertEquals("BSS code already exist", (call(QUALITOMETER_CREATE, station) \ "message").as[String])

      val read = call(QUALITOMETER_READ, Json.obj("code" -> "T4A"))
      assertEquals((id, "T4 station", 1.5, 2.5), (of("id")(read), (read \ "name").as[String], of("x")(read), of("y")(read)))
      // A def, so each check re-reads the links after the latest change.
      def withLinks = call(QUALITOMETER_ID_READ, Json.obj("user" -> "t4admin", "id" -> id.toInt, "platform" -> "test"))
      assertEquals(Seq(-4001d), (withLinks \ "contributors").as[Seq[JsValue]].map(of("idContributor")))
      assertEquals(Seq("T4N"), (withLinks \ "networks").as[Seq[JsValue]].map(n => (n \ "idNetwork").as[String]))

      // Giving networks as an empty array clears them, while contributors, which are not given,
      // keep their one row.
      val update = Json.obj("id" -> id, "code" -> "T4A", "name" -> "T4 renamed", "networks" -> Json.arr())
      assertEquals(1, (call(QUALITOMETER_UPDATE, update) \ "update").as[Int])
      assertEquals("T4 renamed", (call(QUALITOMETER_READ, Json.obj("code" -> "T4A")) \ "name").as[String])
      assertEquals((1, 0), ((withLinks \ "contributors").as[Seq[JsValue]].size, (withLinks \ "networks").as[Seq[JsValue]].size))
      // The links update replaces contributor -4001 with -4002.
      val links = Json.obj("id" -> id, "contributors" -> Json.arr(Json.obj("idContributor" -> -4002)))
      assertEquals(1, (call(QUALITOMETER_LINKS_UPDATE, Json.obj("user" -> "t4admin", "links" -> links)) \ "update").as[Int])
      assertEquals(Seq(-4002d), (withLinks \ "contributors").as[Seq[JsValue]].map(of("idContributor")))

      // Shared by the contact and localisation updates, which add their fields with + and ++.
      val user = Json.obj("user" -> "t4admin", "id" -> id.toInt)
      assertEquals(1, (call(QUALITOMETER_CONTACT_UPDATE, user + ("contactCode" -> Json.toJson(-4003))) \ "update").as[Int])
      val place = Json.obj("x" -> 7.5, "y" -> 8.5, "projection" -> 4326)
      assertEquals(1, (call(QUALITOMETER_LOCALISATION_UPDATE, user ++ place) \ "update").as[Int])
      val moved = call(QUALITOMETER_READ, Json.obj("code" -> "T4A"))
      // Read back after both updates: coordinates 7.5 and 8.5, projection 4326 and contact -4003.
      assertEquals((7.5, 8.5, 4326d, -4003d), (of("x")(moved), of("y")(moved), of("projection")(moved), of("contactCode")(moved)))

      assertEquals(1, (call(QUALITOMETER_DELETE, Json.obj("id" -> id.toInt)) \ "delete").as[Int])
      assertEquals(404, (call(QUALITOMETER_READ, Json.obj("code" -> "T4A")) \ "error").as[Int])
      // Deleting the station also clears its contributor links.
      assertEquals("0", value(s"select count(*) from stations_contributeurs where idstation = $id"))
      // A second delete of the same id answers a not-found message.
      assertEquals(s"id ${id.toInt} not found in qualitometers",
        (call(QUALITOMETER_DELETE, Json.obj("id" -> id.toInt)) \ "message").as[String])
      // The data delete works by code and removes the T4B row.
      assertEquals(1, (call(QUALITOMETER_DATA_DELETE, Json.obj("code" -> "T4B")) \ "delete").as[Int])
      assertEquals("0", value("select count(*) from qualitometres where codebss = 'T4B'"))
    } finally drop("T4A", "T4B")
  }

  @Test def readQualitometersWithRights(): Unit = {
    // -4001 has coordinates, watershed -4001 and one operation, while -4002 has no coordinates.
    // t4admin is admin, t4user is linked to -4001 only and t4none to nothing.
    sql("insert into qualitometres (codequalitometre, codebss, nom, x, y, typestation, codebassinversant) values " +
        "(-4001, 'T4R1', 'T4 one', 1, 2, 1, -4001), (-4002, 'T4R2', 'T4 two', null, null, 1, null)",
      "insert into qualitometres_points_operations (codequalitometre, codeoperation, datedebut) values (-4001, 1, '2020-05-01')",
      "insert into utilisateurs (login, isadmin) values ('t4admin', '1'), ('t4user', '0'), ('t4none', '0')",
      "insert into utilisateurs_stations (login, codequalitometre) values ('t4user', -4001)")
    try {
      // lightMode travels inside queryParams, and light replies leave out operationCount.
      def all(user: String, light: Boolean) = call(QUALITOMETER_ALL_READ,
        Json.obj("user" -> user, "module" -> "QUALITO", "queryParams" -> Json.obj("lightMode" -> light)))
      val full = all("t4admin", light = false)
      assertEquals(1, (byId(full, -4001).get \ "operationCount").as[Int])
      // The admin sees every station, -4002 included.
      assertTrue(ids(full).contains(-4002d))
      val light = byId(all("t4admin", light = true), -4001).get
      assertEquals(("T4R1", false), ((light \ "code").as[String], light.keys.contains("operationCount")))
      // t4user gets only its linked station in both modes, and t4none gets none.
      assertEquals(Seq(-4001d), ids(all("t4user", light = false)))
      assertEquals(Seq(-4001d), ids(all("t4user", light = true)))
      assertEquals(Nil, ids(all("t4none", light = false)))

      val userModule = Json.obj("user" -> "t4user", "module" -> "QUALITO")
      assertEquals(Seq(-4001d), ids(call(QUALITOMETER_LIST_SPECIFIC_READ, userModule)))
      assertEquals(Seq(-4001d), ids(call(STATION_QUALITOMETER_GEO_OUTPUT, userModule)))
      val geo = ids(call(STATION_QUALITOMETER_GEO_OUTPUT, Json.obj("user" -> "t4admin", "module" -> "QUALITO")))
      // -4002, inserted with null x and y, is expected to be missing from the admin's geo output.
      assertEquals((true, false), (geo.contains(-4001d), geo.contains(-4002d)))
      // Asking for both ids still returns only the one station t4user may see.
      val byIds = call(STATION_QUALITOMETER_BY_IDS_READ, userModule + ("qualitometerIds" -> Json.arr(-4001, -4002)))
      assertEquals(Seq(-4001d), ids(byIds))
      // containsSlice needs T4R1 and T4R2 next to each other and in that order.
      assertTrue(call(QUALITOMETER_CODES_ALL_READ, JsNull).as[Seq[String]].containsSlice(Seq("T4R1", "T4R2")))
      assertTrue(call(QUALITOMETER_TYPES_READ, JsNull).as[Seq[JsObject]].contains(Json.obj("code" -> 1, "name" -> "quality")))
      assertEquals(Seq("T4R1"), call(QUALITOMETER_USERLIST, Json.obj("users" -> Json.arr("t4user"))).as[Seq[String]])
      // Only -4001 carries watershed -4001, so the reply holds that station alone.
      assertEquals(Json.arr(Json.obj("id" -> -4001.0, "code" -> "T4R1", "name" -> "T4 one")),
        call(QUALITOMETER_WATERSHED_READ, Json.obj("waterShed" -> -4001)))
    } finally {
      sql("delete from utilisateurs where login in ('t4admin', 't4user', 't4none')")
      drop("T4R1", "T4R2")
    }
  }

  @Test def pointsAndLocations(): Unit = {
    sql("insert into qualitometres (codequalitometre, codebss) values (-4010, 'T4P')")
    try {
      def points(js: JsValue) = js.as[Seq[JsValue]].map(of("codepoint"))
      // Before any point is created, the read answers codepoint 0, and a second read must still
      // give one point.
      assertEquals(Seq(0d), points(call(QUALITOMETER_POINT_READ, Json.obj("code" -> "T4P"))))
      assertEquals(Seq(0d), points(call(QUALITOMETER_POINT_READ, Json.obj("code" -> "T4P"))))
      val point = Json.obj("codequalitometre" -> -4010, "name" -> "T4 point", "support" -> "3", "x" -> 1, "y" -> 2)
      // Creating a point for the station answers codepoint 1.
      assertEquals(1d, of("codepoint")(call(QUALITOMETER_POINT_CREATE, point)), 0)
      // With support "3", the read keeps only the new point.
      assertEquals(Seq(1d), points(call(QUALITOMETER_POINT_READ, Json.obj("code" -> "T4P", "support" -> "3"))))
      assertEquals(Seq(0d, 1d), points(call(QUALITOMETER_POINT_ALL_READ, Json.obj("id" -> -4010))))
      // Locations list point 1 but not point 0.
      assertEquals(Seq(1d), points(call(QUALITOMETER_LOCATION_ALL_READ, Json.obj("id" -> -4010))))
      // Filtered to this station, the unique-point list holds point 0 only.
      val uniq = call(QUALITOMETER_UNIQ_POINT_ALL_READ, JsNull).as[Seq[JsValue]].filter(p => of("codequalitometre")(p) == -4010)
      assertEquals(Seq(0d), uniq.map(of("codepoint")))
      // An unknown code answers 404.
      assertEquals(404, (call(QUALITOMETER_POINT_READ, Json.obj("code" -> "T4none")) \ "error").as[Int])
    } finally drop("T4P")
  }

  @Test def stationLinks(): Unit = {
    // -4020 gets a water mass, network T4N and contributor -4022, while -4021 gets none of them.
    sql("insert into qualitometres (codequalitometre, codebss) values (-4020, 'T4L'), (-4021, 'T4L2')",
      "insert into massesdeau (codemassedeau, nom) values ('T4M', 'T4 mass')",
      "insert into stations_massesdeau (idstation, codemassedeau) values (-4020, 'T4M')",
      "insert into stations_reseaux (idstation, idreseau) values (-4020, 'T4N')",
      "insert into stations_contributeurs (idstation, idcontributeur) values (-4020, -4022)")
    try {
      assertEquals(Json.obj("code" -> "T4M", "name" -> "T4 mass"), call(QUALITOMETER_WATERMASS_READ, Json.obj("id" -> -4020)))
      assertEquals(404, (call(QUALITOMETER_WATERMASS_READ, Json.obj("id" -> -4021)) \ "error").as[Int])
      assertEquals(Seq(-4020d), ids(call(QUALITOMETER_BY_WATERMASS_READ, Json.obj("code" -> "T4M"))))
      val networks = call(QUALITOMETER_NETWORK_LINK_ALL_READ, JsNull).as[Seq[JsValue]].filter(n => of("idStation")(n) == -4020)
      assertEquals(Seq("T4N"), networks.map(n => (n \ "idNetwork").as[String]))
      def producers(code: String) = call(STATION_QUALITOMETER_PRODUCERS_READ, Json.obj("id" -> -4020, "code" -> code))
      assertEquals(Seq(-4022d), producers("T4L").as[Seq[JsValue]].map(of("idContributor")))
      // The same id with another code gives no producers, so the code must match as well.
      assertEquals(Nil, producers("T4L2").as[Seq[JsValue]])
    } finally {
      // drop does not cover the water mass row, so it is removed here.
      sql("delete from massesdeau where codemassedeau = 'T4M'")
      drop("T4L", "T4L2")
    }
  }
}
