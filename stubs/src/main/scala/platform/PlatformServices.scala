// Stand-in for the platform's other services that this service calls over RPC (statistics,
// referential, station links). Run it as a program; it consumes on queue "platform.rpc" and answers:
// - ApplicationStatisticRouting.STATISTIC_CREATE: writes the statistic in the log and answers
//   {"count": n}, n being the number of statistics it has recorded since it started;
// - ReferentialRouting.PARAMETER_ALL_READ: every row of table parametres, as
//   [{"code": codeparametre, "computedParameterCode": codeparametrecalcule}];
// - StationRouting.STATION_CONTRIBUTOR_LINK_ALL_READ: every row of stations_contributeurs, as
//   [{"idQualito", "idContributor", "startDate", "endDate"}] (dates in epoch milliseconds);
// - StationRouting.STATION_NETWORK_LINK_ALL_READ: every row of stations_reseaux, as
//   [{"idQualito", "idNetwork", "startDate", "endDate"}].
// It reads the database of the db.default.* settings of application.conf.
package platform

import java.sql.{Connection, DriverManager}
import java.util.concurrent.atomic.AtomicInteger

import anorm.SqlParser._
import anorm._
import com.typesafe.config.ConfigFactory
import fr.aquasys.rabbitmq.api.RPC
import fr.aquasys.rabbitmq.api.RoutingStore.RPC_EXCHANGE
import fr.aquasys.rabbitmq.api.constant.{ApplicationStatisticRouting, ReferentialRouting, StationRouting}
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.libs.json.{JsValue, Json}

object PlatformServices {
  private val config = ConfigFactory.load()
  private val logUtil = new LogUtil
  private val statistics = new AtomicInteger()

  def main(args: Array[String]): Unit = {
    new RPC {
      override def initRPC(): (String, String, Seq[(JsValue => String, String, Option[Class[_]])]) =
        ("platform.rpc", RPC_EXCHANGE, Seq[(JsValue => String, String, Option[Class[_]])](
          (createStatistic, ApplicationStatisticRouting.STATISTIC_CREATE, None),
          (getParameters, ReferentialRouting.PARAMETER_ALL_READ, None),
          (getContributorLinks, StationRouting.STATION_CONTRIBUTOR_LINK_ALL_READ, None),
          (getNetworkLinks, StationRouting.STATION_NETWORK_LINK_ALL_READ, None)))
    }
    logUtil.info("Platform services stand-in started")
  }

  def createStatistic(message: JsValue): String = {
    logUtil.info(s"Statistic: $message")
    Json.obj("count" -> statistics.incrementAndGet()).toString
  }

  def getParameters(message: JsValue): String = withConnection { implicit c =>
    Json.toJson(SQL("select codeparametre, codeparametrecalcule from parametres")
      .as((str("codeparametre") ~ get[Option[String]]("codeparametrecalcule")).*)
      .map { case code ~ computed => Json.obj("code" -> code, "computedParameterCode" -> computed) }).toString
  }

  def getContributorLinks(message: JsValue): String = withConnection { implicit c =>
    Json.toJson(SQL("select idstation, idcontributeur, datedebut, datefin from stations_contributeurs")
      .as((double("idstation") ~ get[Option[Double]]("idcontributeur") ~ dates).*)
      .map { case station ~ contributor ~ ((start, end)) =>
        Json.obj("idQualito" -> station, "idContributor" -> contributor, "startDate" -> start, "endDate" -> end)
      }).toString
  }

  def getNetworkLinks(message: JsValue): String = withConnection { implicit c =>
    Json.toJson(SQL("select idstation, idreseau, datedebut, datefin from stations_reseaux")
      .as((double("idstation") ~ str("idreseau") ~ dates).*)
      .map { case station ~ network ~ ((start, end)) =>
        Json.obj("idQualito" -> station, "idNetwork" -> network, "startDate" -> start, "endDate" -> end)
      }).toString
  }

  private val dates: RowParser[(Option[Long], Option[Long])] =
    get[Option[DateTime]]("datedebut") ~ get[Option[DateTime]]("datefin") map {
      case start ~ end => (start.map(_.getMillis), end.map(_.getMillis))
    }

  private def withConnection[A](block: Connection => A): A = {
    val connection = DriverManager.getConnection(config.getString("db.default.url"),
      config.getString("db.default.username"), config.getString("db.default.password"))
    try block(connection) finally connection.close()
  }
}
