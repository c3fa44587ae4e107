// Stand-in for the maker's messaging library: the log of a job execution, one line a call on
// Play's logger "job", prefixed with the execution id and the level.
package fr.aquasys.rabbitmq.util

import play.api.Logger

object JobLogUtil {
  val ERROR = "error"
  val INFO = "info"
  val WARNING = "warning"

  private val logger = Logger("job")

  def log(jobExecutionId: Long, level: String, message: String, value: String): Unit =
    logger.info(s"[job $jobExecutionId] [$level] $message${if (value.isEmpty) "" else " - " + value}")
}
