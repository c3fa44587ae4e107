// Stand-in for the maker's station library (station - contributor links): the producers of a
// station are the contributors linked to it in stations_contributeurs, the station being the
// qualitometer with that id and that BSS code.
package fr.aquasys.daeau.station.links.contributor

import anorm._
import javax.inject.Inject
import play.api.db.Database
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

object QualitometerProducers {
  val qualitometerProducersReads: Reads[(Double, String)] = ((JsPath \ "id").read[Double] and (JsPath \ "code").read[String]).tupled
}

class StationContributorDao @Inject()(database: Database) {
  def getQualitoContributorProducersByStationIdAndBSS(id: Double, code: String): Seq[StationContributor] =
    database.withConnection { implicit c =>
      SQL("""select s.* from stations_contributeurs s join qualitometres q on q.codequalitometre = s.idstation
             where q.codequalitometre = {id} and q.codebss = {code} order by s.idcontributeur, s.datedebut""")
        .on("id" -> id, "code" -> code).as(StationContributor.parser.*)
    }
}
