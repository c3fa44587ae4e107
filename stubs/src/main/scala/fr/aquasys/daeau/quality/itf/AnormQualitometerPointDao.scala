// Stand-in for the maker's data access library (qualitometer points DAO): rows of
// qualitometres_points; a point given without code gets the station's greatest code + 1.
package fr.aquasys.daeau.quality.itf

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.aquasys.daeau.quality.model.QualitometerPoint
import play.api.db.Database

class AnormQualitometerPointDao @Inject()(database: Database) extends QualitometerPointDao {

  private def insertWC(point: QualitometerPoint)(implicit c: Connection): Double = {
    val code = point.codepoint.getOrElse(
      SQL("select coalesce(max(codepoint), 0) + 1 from qualitometres_points where codequalitometre = {id}")
        .on("id" -> point.codequalitometre).as(scalar[Double].single))
    SQL("""insert into qualitometres_points(codequalitometre, codepoint, nom, support, x, y, projection)
           values ({id}, {code}, {name}, {support}, {x}, {y}, {projection})""")
      .on("id" -> point.codequalitometre, "code" -> code, "name" -> point.name, "support" -> point.support,
        "x" -> point.x, "y" -> point.y, "projection" -> point.projection).executeUpdate()
    code
  }

  override def insert(point: QualitometerPoint, qualitometerId: Double): Option[QualitometerPoint] =
    database.withConnection { implicit c =>
      val stored = point.copy(codequalitometre = qualitometerId)
      Some(stored.copy(codepoint = Some(insertWC(stored))))
    }

  override def find(qualitometerId: Double, support: Option[String]): Option[Seq[QualitometerPoint]] =
    Some(get(qualitometerId)).filter(_.nonEmpty).map(_.filter(p => support.forall(p.support.contains)))

  override def get(qualitometerId: Double): Seq[QualitometerPoint] = database.withConnection { implicit c =>
    SQL("select * from qualitometres_points where codequalitometre = {id} order by codepoint")
      .on("id" -> qualitometerId).as(QualitometerPoint.parser.*)
  }

  override def getAllUniq: Seq[QualitometerPoint] = database.withConnection { implicit c =>
    SQL("select distinct on (codequalitometre) * from qualitometres_points order by codequalitometre, codepoint")
      .as(QualitometerPoint.parser.*)
  }

  override def createDefaultPointWC(qualitometerId: Double)(implicit c: Connection): Double =
    insertWC(QualitometerPoint(qualitometerId, None, None, None, None, None, None))
}
