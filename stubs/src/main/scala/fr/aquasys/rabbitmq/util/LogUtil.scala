// Stand-in for the maker's messaging library: the service's log, on Play's logger.
package fr.aquasys.rabbitmq.util

import javax.inject.{Inject, Singleton}

import play.api.Logger

@Singleton
class LogUtil @Inject()() {
  private val logger = Logger("quality")

  def info(message: String): Unit = logger.info(message)

  def error(message: String): Unit = logger.error(message)
}
