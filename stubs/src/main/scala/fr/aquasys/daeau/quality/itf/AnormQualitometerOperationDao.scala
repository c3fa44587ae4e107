// Stand-in for the maker's data access library (qualitometer operations DAO): codequalitometre and
// datedebut of the qualitometres_points_operations rows.
package fr.aquasys.daeau.quality.itf

import javax.inject.Inject

import anorm.SqlParser.{flatten, get}
import anorm._
import org.joda.time.DateTime
import play.api.db.Database

class AnormQualitometerOperationDao @Inject()(database: Database) extends QualitometerOperationDao {
  override def getSituation(ids: Seq[Double]): Seq[(Double, DateTime)] =
    if (ids.isEmpty) Seq.empty else database.withConnection { implicit c =>
      SQL("""select codequalitometre, datedebut from qualitometres_points_operations
             where codequalitometre in ({ids}) and datedebut is not null order by codequalitometre, datedebut""")
        .on("ids" -> ids).as((get[Double]("codequalitometre") ~ get[DateTime]("datedebut")).map(flatten).*)
    }
}
