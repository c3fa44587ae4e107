// Stand-in for the maker's data access library (user list filter): the logins whose stations are
// asked for.
package fr.aquasys.daeau.quality.domain.input

import play.api.libs.json.{JsPath, Reads}

case class FilterUserListInput(users: Seq[String])

object FilterUserListInput {
  val filterUserListInputReads: Reads[FilterUserListInput] = (JsPath \ "users").read[Seq[String]].map(FilterUserListInput(_))
}
