// Stand-in for the maker's messaging library: the one AMQP connection of the JVM (settings
// rabbitmq.host/port/vhost/user/password and rabbitmq.rpc.timeout from application.conf) and the
// consumer plumbing shared by RPC and Model.
package fr.aquasys.rabbitmq.api

import java.util.concurrent.{ExecutorService, Executors}

import com.rabbitmq.client.AMQP.BasicProperties
import com.rabbitmq.client._
import com.typesafe.config.ConfigFactory
import fr.aquasys.rabbitmq.util.LogUtil

import scala.collection.concurrent.TrieMap
import scala.util.Try
import scala.util.control.NonFatal

private[rabbitmq] object Broker {
  private val config = ConfigFactory.load()
  val rpcTimeout: Long = config.getLong("rabbitmq.rpc.timeout")

  lazy val connection: Connection = {
    val factory = new ConnectionFactory()
    factory.setHost(config.getString("rabbitmq.host"))
    factory.setPort(config.getInt("rabbitmq.port"))
    factory.setVirtualHost(config.getString("rabbitmq.vhost"))
    factory.setUsername(config.getString("rabbitmq.user"))
    factory.setPassword(config.getString("rabbitmq.password"))
    factory.newConnection()
  }

  // Messages are handled on this pool, not on the client's dispatch threads, so that a handler may
  // wait for the answer of a sendRPC of its own.
  private val workers: ExecutorService = Executors.newCachedThreadPool()
  // One consumer a queue in this JVM: a new consumer (e.g. the application built again) replaces the old one.
  private val consumers = TrieMap[String, Channel]()
  private val logUtil = new LogUtil

  def consume(queue: String, exchange: String, exchangeType: BuiltinExchangeType, routingKeys: Seq[String])
             (handle: (Channel, Envelope, BasicProperties, Array[Byte]) => Unit): Unit = {
    val channel = connection.createChannel()
    channel.exchangeDeclare(exchange, exchangeType)
    channel.queueDeclare(queue, false, false, false, null)
    routingKeys.foreach(key => channel.queueBind(queue, exchange, key))
    consumers.put(queue, channel).foreach(old => Try(old.close()))
    channel.basicConsume(queue, true, new DefaultConsumer(channel) {
      override def handleDelivery(tag: String, envelope: Envelope, properties: BasicProperties, body: Array[Byte]): Unit =
        workers.execute(() =>
          try handle(channel, envelope, properties, body)
          catch { case NonFatal(e) => logUtil.error(s"Message ${envelope.getRoutingKey} on $queue failed: $e") })
    })
  }
}
