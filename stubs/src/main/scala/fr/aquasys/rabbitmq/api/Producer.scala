// Stand-in for the maker's messaging library: the client side of the RPC protocol.
// sendRPC publishes message.toString (a String as is, a JsValue as its JSON) to RPC_EXCHANGE with
// the routing key, a fresh reply queue as reply_to and a fresh correlation_id; the Future completes
// with the body of the reply carrying that correlation_id, or fails with a TimeoutException after
// rabbitmq.rpc.timeout ms.
package fr.aquasys.rabbitmq.api

import java.nio.charset.StandardCharsets.UTF_8
import java.util.UUID
import java.util.concurrent.{CompletableFuture, TimeUnit}

import com.rabbitmq.client.AMQP.BasicProperties
import com.rabbitmq.client.{BuiltinExchangeType, DefaultConsumer, Envelope}

import scala.compat.java8.FutureConverters
import scala.concurrent.{ExecutionContext, Future}

trait Producer {
  def sendRPC[T](routingKey: String, message: T)(implicit ec: ExecutionContext): Future[String] = {
    val channel = Broker.connection.createChannel()
    channel.exchangeDeclare(RoutingStore.RPC_EXCHANGE, BuiltinExchangeType.DIRECT)
    val replyQueue = channel.queueDeclare().getQueue
    val correlationId = UUID.randomUUID().toString
    val reply = new CompletableFuture[String]().orTimeout(Broker.rpcTimeout, TimeUnit.MILLISECONDS)
    channel.basicConsume(replyQueue, true, new DefaultConsumer(channel) {
      override def handleDelivery(tag: String, envelope: Envelope, properties: BasicProperties, body: Array[Byte]): Unit =
        if (properties.getCorrelationId == correlationId) reply.complete(new String(body, UTF_8))
    })
    channel.basicPublish(RoutingStore.RPC_EXCHANGE, routingKey,
      new BasicProperties.Builder().correlationId(correlationId).replyTo(replyQueue).build(),
      message.toString.getBytes(UTF_8))
    FutureConverters.toScala(reply).andThen { case _ => if (channel.isOpen) channel.close() }
  }
}
