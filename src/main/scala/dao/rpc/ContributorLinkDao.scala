package dao.rpc

import javax.inject.Inject

import com.google.inject.ImplementedBy
import domain.input.QualitometerContributorLinkInput
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.api.constant.StationRouting
import play.api.libs.json.Json

import scala.concurrent.duration._
import scala.concurrent.{Await, ExecutionContext}

/**
 * The links between stations and contributors, asked over RPC to the platform's station service.
 */
@ImplementedBy(classOf[RPCContributorLinkDao])
trait ContributorLinkDao {
  /**
   * @return every station-contributor link
   */
  def getAll: Seq[QualitometerContributorLinkInput]
}

class RPCContributorLinkDao @Inject()(implicit ec: ExecutionContext) extends ContributorLinkDao with Producer {
  override def getAll: Seq[QualitometerContributorLinkInput] =
    Json.parse(Await.result(sendRPC(StationRouting.STATION_CONTRIBUTOR_LINK_ALL_READ, Json.obj()), 30.seconds))
      .as[Seq[QualitometerContributorLinkInput]]
}
