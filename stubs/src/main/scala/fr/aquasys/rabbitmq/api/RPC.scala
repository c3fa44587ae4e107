// Stand-in for the maker's messaging library: the server side of the RPC protocol.
// When an instance is built, it declares the direct exchange and the queue that initRPC() names, binds
// every handler's routing key and consumes; each message's body (JSON; a body that is not JSON is
// given as a JSON string) goes to the handler of the message's routing key, and the handler's string
// is published to the message's reply_to with its correlation_id. A handler that throws is logged
// and answered {"error":500}.
// Scala assigns a subclass's constructor parameters before this constructor runs, so the injected
// controllers of a subclass are set when initRPC() is called here.
package fr.aquasys.rabbitmq.api

import java.nio.charset.StandardCharsets.UTF_8

import com.rabbitmq.client.AMQP.BasicProperties
import com.rabbitmq.client.BuiltinExchangeType
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsString, JsValue, Json}

import scala.util.Try
import scala.util.control.NonFatal

abstract class RPC {
  def initRPC(): (String, String, Seq[(JsValue => String, String, Option[Class[_]])])

  consume()

  private def consume(): Unit = {
    val logUtil = new LogUtil
    val (queue, exchange, handlers) = initRPC()
    val handlerByKey: Map[String, JsValue => String] = handlers.map(h => h._2 -> h._1).toMap
    Broker.consume(queue, exchange, BuiltinExchangeType.DIRECT, handlers.map(_._2)) { (channel, envelope, properties, body) =>
      val text = new String(body, UTF_8)
      val answer = try handlerByKey(envelope.getRoutingKey)(Try(Json.parse(text)).getOrElse(JsString(text)))
      catch {
        case NonFatal(e) =>
          logUtil.error(s"RPC ${envelope.getRoutingKey} failed: $e\n${e.getStackTrace.mkString("\n")}")
          Json.obj("error" -> 500).toString
      }
      if (properties.getReplyTo != null) channel.synchronized {
        channel.basicPublish("", properties.getReplyTo,
          new BasicProperties.Builder().correlationId(properties.getCorrelationId).build(), answer.getBytes(UTF_8))
      }
    }
  }
}
