// Stand-in for the maker's data access library (quality analysis DAO). Search rules: for each
// given qualitometer (only those of criteria.qualitometerIds when that list is not empty) whose
// table analyses_<code> exists (code as the project's dao.AnormAnalysisDao turns it into a table
// name), the analyses joined to their sample in prelevements, whose sample date lies in
// [startDate, endDate] (an absent bound does not filter) and, when parameters are given (not empty), whose
// parameter is one of them. Controls are the rows of analyses_controles.
package fr.aquasys.daeau.quality.itf

import anorm.SqlParser.scalar
import anorm._
import fr.aquasys.daeau.quality.domain.input.SearchAnalysisInput
import fr.aquasys.daeau.quality.model.{AnalysisControl, QualitometerLight, SearchAnalysisResult}
import javax.inject.Inject
import play.api.db.Database

class AnormAnalysisDao @Inject()(database: Database) extends AnalysisDao {
  override def searchAnalysis(criteria: SearchAnalysisInput, qualitometers: Seq[QualitometerLight]): Seq[SearchAnalysisResult] =
    database.withConnection { implicit c =>
      qualitometers.filter(q => criteria.qualitometerIds.isEmpty || criteria.qualitometerIds.contains(q.id.toInt)).flatMap { q =>
        val table = "analyses_" + q.code.replaceAll("[^\\p{L}\\p{N}_]", "_")
        if (SQL("select to_regclass({table}) is not null").on("table" -> table).as(scalar[Boolean].single)) {
          SQL(s"""select a.*, p.datedebut as dateprelevement
                  from $table a join prelevements p on p.numprelevement = a.numprelevement and p.codequalitometre = {id}
                  where (cast({startDate} as timestamp) is null or p.datedebut >= {startDate})
                    and (cast({endDate} as timestamp) is null or p.datedebut <= {endDate})
                  order by p.datedebut, a.numanalyse""")
            .on("id" -> q.id, "startDate" -> criteria.startDate.map(_.toDate), "endDate" -> criteria.endDate.map(_.toDate))
            .as(SearchAnalysisResult.parser.*)
            .filter(a => criteria.parameters.forall(ps => ps.isEmpty || a.parameter.exists(ps.contains)))
        } else Seq()
      }
    }

  override def getAllAnalysisControl: Seq[AnalysisControl] = database.withConnection { implicit c =>
    SQL("select * from analyses_controles").as(AnalysisControl.parser.*)
  }
}
