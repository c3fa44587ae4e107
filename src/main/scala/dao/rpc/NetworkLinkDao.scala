package dao.rpc

import javax.inject.Inject

import com.google.inject.ImplementedBy
import domain.input.QualitometerNetworkLinkInput
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.api.constant.StationRouting
import play.api.libs.json.Json

import scala.concurrent.duration._
import scala.concurrent.{Await, ExecutionContext}

/**
 * The links between stations and networks, asked over RPC to the platform's station service.
 */
@ImplementedBy(classOf[RPCNetworkLinkDao])
trait NetworkLinkDao {
  /**
   * @return every station-network link
   */
  def getAll: Seq[QualitometerNetworkLinkInput]
}

class RPCNetworkLinkDao @Inject()(implicit ec: ExecutionContext) extends NetworkLinkDao with Producer {
  override def getAll: Seq[QualitometerNetworkLinkInput] =
    Json.parse(Await.result(sendRPC(StationRouting.STATION_NETWORK_LINK_ALL_READ, Json.obj()), 30.seconds))
      .as[Seq[QualitometerNetworkLinkInput]]
}
