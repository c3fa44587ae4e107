package dao.rpc

import javax.inject.Inject

import com.google.inject.ImplementedBy
import domain.Parameter
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.api.constant.ReferentialRouting
import play.api.libs.json.Json

import scala.concurrent.duration._
import scala.concurrent.{Await, ExecutionContext}

/**
 * The parameters of the platform's referential, asked over RPC.
 */
@ImplementedBy(classOf[RPCParameterDao])
trait ParameterDao {
  /**
   * @return the parameters of the referential, with the codes each calculated one is computed from
   */
  def getCalculateParameters(): Seq[Parameter]
}

class RPCParameterDao @Inject()(implicit ec: ExecutionContext) extends ParameterDao with Producer {
  override def getCalculateParameters(): Seq[Parameter] =
    Json.parse(Await.result(sendRPC(ReferentialRouting.PARAMETER_ALL_READ, Json.obj()), 30.seconds)).as[Seq[Parameter]]
}
