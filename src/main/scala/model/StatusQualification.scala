/*
 * Holds an optional status and qualification, read from nullable numeric columns by the
 * companion's Anorm row parser.
 */
package model

import anorm._
import anorm.SqlParser._

case class StatusQualification(status: Option[Double], qualification: Option[Double])

object StatusQualification {
  val parser: RowParser[StatusQualification] = {
    // The "statut" column fills status, and a SQL NULL in either column gives None instead of a
    // parse failure.
    get[Option[Double]]("statut") ~
      get[Option[Double]]("qualification") map {
      case status ~ qualification => StatusQualification(status, qualification)
    }
  }
}
