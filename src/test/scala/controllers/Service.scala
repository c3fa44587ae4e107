package controllers

import fr.aquasys.rabbitmq.api.Producer
import play.api.Application
import play.api.db.Database
import play.api.inject.guice.GuiceApplicationBuilder
import play.api.libs.json.{JsValue, Json}

import scala.concurrent.duration._
import scala.concurrent.{Await, ExecutionContext}

/**
 * The service as it runs: the application built by Guice from controllers.Module on the database
 * and RabbitMQ of application.conf, with the platform stand-in beside it; jobs are sent over RPC.
 */
object Service extends Producer {
  implicit val ec: ExecutionContext = ExecutionContext.global

  lazy val app: Application = {
    val application = new GuiceApplicationBuilder().build()
    platform.PlatformServices.main(Array.empty)
    application
  }

  def call(routingKey: String, message: JsValue): JsValue = {
    app
    Json.parse(Await.result(sendRPC(routingKey, message), 30.seconds))
  }

  def db: Database = app.injector.instanceOf[Database]

  /** Runs statements (data of a test) on the service's database. */
  def sql(statements: String*): Unit = db.withConnection { c =>
    statements.foreach(s => c.createStatement().execute(s))
  }

  /** The first column of the first row of a query, as text. */
  def value(query: String): String = db.withConnection { c =>
    val rs = c.createStatement().executeQuery(query)
    rs.next()
    rs.getString(1)
  }
}
