// Stand-in for the maker's messaging library: the body of a job message.
package fr.aquasys.rabbitmq.domain

import play.api.libs.json.{Json, Reads}

case class JobInput(jobExecutionId: Long, user: Option[String], parameters: Option[Seq[String]])

object JobInput {
  implicit val reads: Reads[JobInput] = Json.reads[JobInput]
}
