// Stand-in for the maker's data access library (qualitometer locations DAO): the qualitometres_points
// rows of the qualitometer that have both coordinates.
package fr.aquasys.daeau.quality.itf

import javax.inject.Inject

import anorm._
import fr.aquasys.daeau.quality.model.QualitometerPoint
import play.api.db.Database

class AnormQualitometerLocationDao @Inject()(database: Database) extends QualitometerLocationDao {
  override def find(qualitometerId: Double): Seq[QualitometerPoint] = database.withConnection { implicit c =>
    SQL("select * from qualitometres_points where codequalitometre = {id} and x is not null and y is not null order by codepoint")
      .on("id" -> qualitometerId).as(QualitometerPoint.parser.*)
  }
}
