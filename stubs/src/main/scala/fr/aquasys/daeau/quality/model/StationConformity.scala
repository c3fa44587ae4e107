// Stand-in for the maker's data access library (conformity station): a qualitometer as
// AnormIntegrationOverviewDao selects it (codequalitometre, codebss, nom).
package fr.aquasys.daeau.quality.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}

case class StationConformity(id: Double, code: String, name: Option[String])

object StationConformity {
  val parser: RowParser[StationConformity] =
    get[Double]("codequalitometre") ~ get[String]("codebss") ~ get[Option[String]]("nom") map {
      case id ~ code ~ name => StationConformity(id, code, name)
    }
}
