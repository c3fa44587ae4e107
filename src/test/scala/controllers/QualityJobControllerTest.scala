/*
 * Runs the outlier job end to end by publishing a job message to the broker and polling the
 * database until the job writes its CMS entry. Two stations get the same history, results 10 and
 * 12 earlier, plus a June 2021 result of 11 for one and 100 for the other. Only the second should
 * gain an entry.
 */
package controllers

import com.rabbitmq.client.ConnectionFactory
import com.typesafe.config.ConfigFactory
import controllers.Service._
import fr.aquasys.rabbitmq.api.RoutingStore
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.Json

class QualityJobControllerTest {
  /**
   * Opens a connection from the rabbitmq.* settings for each message and publishes the UTF-8 body
   * to the job exchange with no message properties. Closing the connection in finally also closes
   * the channel it made.
   */
  private def publish(routingKey: String, body: String): Unit = {
    val config = ConfigFactory.load()
    val factory = new ConnectionFactory()
    factory.setHost(config.getString("rabbitmq.host"))
    factory.setPort(config.getInt("rabbitmq.port"))
    factory.setVirtualHost(config.getString("rabbitmq.vhost"))
    factory.setUsername(config.getString("rabbitmq.user"))
    factory.setPassword(config.getString("rabbitmq.password"))
    val connection = factory.newConnection()
    try connection.createChannel().basicPublish(RoutingStore.JOB_EXCHANGE, routingKey, null, body.getBytes("UTF-8"))
    finally connection.close()
  }

  // a station with two earlier results (10, 12) of 1340 and, in June 2021, the given result
  private def station(id: Int, code: String, result: Int): Unit = {
    // Operation 2 holds sample 3, the only sample inside the June window, while samples 1 and 2
    // hang off operation 1.
    sql(s"insert into qualitometres (codequalitometre, codebss) values ($id, '$code')",
      s"insert into qualitometres_points_operations (codequalitometre, codeoperation, codepoint, datedebut) values ($id, 1, 1, '2021-01-01'), ($id, 2, 1, '2021-06-10')",
      s"""insert into prelevements (numprelevement, codequalitometre, datedebut, heuredebut, codeoperation) values
          (1, $id, '2021-01-01', '1899-12-30 10:00', 1), (2, $id, '2021-02-01', '1899-12-30 10:00', 1), (3, $id, '2021-06-10', '1899-12-30 10:00', 2)""")
    T5Data.analysesTable(code)
    // All three results share parameter 1340 and unit 162.
    sql(s"""insert into analyses_$code (numanalyse, numprelevement, codequalitometre, codeparametre, codeunite, resultat) values
            (1, 1, $id, '1340', '162', 10), (2, 2, $id, '1340', '162', 12), (3, 3, $id, '1340', '162', $result)""")
  }

  @Test def outlierJobCreatesACmsOnlyForAStationWithErrors(): Unit = {
    station(-5040, "T5CLEAN", 11)
    station(-5041, "T5OUT", 100)
    def cms(code: String) = value(s"select count(*) from cms where titre = 'Données aberrantes sur la station: $code'").toInt
    // Each job parameter is a JSON object sent as a string, covering June 2021 with outlier checks
    // turned on.
    def parameter(code: String) = Json.obj("qualitometer" -> code, "conformitySandre" -> true, "outliers" -> true,
      "startDate" -> "2021-06-01", "endDate" -> "2021-06-30").toString
    try {
      app
      publish(QUALITY_JOB_OUTLIER, Json.obj("jobExecutionId" -> -5040, "user" -> "T5user",
        "parameters" -> Seq(parameter("T5CLEAN"), parameter("T5OUT"))).toString)
      // The job runs asynchronously, so this waits up to 30 s, checking every 200 ms. The
      // assertions run even if the deadline has passed.
      val deadline = System.currentTimeMillis + 30000
      while (cms("T5OUT") == 0 && System.currentTimeMillis < deadline) Thread.sleep(200)
      assertEquals(1, cms("T5OUT"))
      assertEquals("1 donnée aberrante a été détectée sur la période du 01/06/2021 au 30/06/2021",
        value("select commentaire from cms where titre = 'Données aberrantes sur la station: T5OUT'"))
      assertEquals(0, cms("T5CLEAN"))
    } finally sql("drop table analyses_T5CLEAN", "drop table analyses_T5OUT", "delete from cms where titre like 'Données aberrantes sur la station: T5%'",
      "delete from prelevements where codequalitometre in (-5040, -5041)",
      "delete from qualitometres_points_operations where codequalitometre in (-5040, -5041)",
      "delete from qualitometres where codequalitometre in (-5040, -5041)")
  }
}
