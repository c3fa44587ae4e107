// Stand-in for the maker's referentials library (water mass): one row of the stand-in table
// massesdeau (codemassedeau, nom).
package fr.aquasys.daeau.referentials.watermass.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json.{Json, OWrites}

case class Watermass(code: String, name: Option[String])

object Watermass {
  implicit val writes: OWrites[Watermass] = Json.writes[Watermass]

  val parser: RowParser[Watermass] = get[String]("codemassedeau") ~ get[Option[String]]("nom") map {
    case code ~ name => Watermass(code, name)
  }
}
