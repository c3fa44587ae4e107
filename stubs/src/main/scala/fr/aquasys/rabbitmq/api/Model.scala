// Stand-in for the maker's messaging library: a consumer of the job exchange (topic).
// When an instance is built, it binds a queue named after getRoutingKey() to that key on
// RoutingStore.JOB_EXCHANGE; each message's body is read as a JobInput and given to
// execute(the message's routing key, jobInput); a body that is no JobInput is logged and dropped.
// Scala assigns a subclass's constructor parameters before this constructor runs, so they are set
// when execute is first called.
package fr.aquasys.rabbitmq.api

import java.nio.charset.StandardCharsets.UTF_8

import com.rabbitmq.client.BuiltinExchangeType
import fr.aquasys.rabbitmq.domain.JobInput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.Json

abstract class Model {
  def execute(routingKey: String, jobInput: JobInput): Unit

  def getRoutingKey(): String

  val logUtil: LogUtil = new LogUtil

  Broker.consume(getRoutingKey(), RoutingStore.JOB_EXCHANGE, BuiltinExchangeType.TOPIC, Seq(getRoutingKey())) {
    (_, envelope, _, body) =>
      Json.parse(new String(body, UTF_8)).validate[JobInput].fold(
        errors => logUtil.error(s"Can't read the job input of ${envelope.getRoutingKey}: $errors"),
        jobInput => execute(envelope.getRoutingKey, jobInput))
  }
}
