// Stand-in for the maker's data access library (qualitometer lists DAO): by taxon, the qualitometres
// whose qualitometres_points_operations rows of support (supportbiologique) code have a
// qualitometres_operations_liste row of that codetaxon; by job, the codebss of the qualitometres
// whose operations' jobexecutionid is a jobs_execution of the job named so (jobs.nom) run between
// the dates.
package fr.aquasys.daeau.quality.itf

import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.aquasys.daeau.quality.domain.output.QualitometerListOutput
import org.joda.time.DateTime
import play.api.db.Database

class AnormQualitometerListDao @Inject()(database: Database) extends QualitometerListDao {
  override def getQualitometersByTaxon(code: String, codeTaxon: String): Seq[QualitometerListOutput] =
    database.withConnection { implicit c =>
      SQL("""select distinct q.codequalitometre, q.codebss, q.nom from qualitometres q
               join qualitometres_points_operations o on o.codequalitometre = q.codequalitometre
               join qualitometres_operations_liste l on l.codequalitometre = o.codequalitometre and l.codeoperation = o.codeoperation
             where cast(o.supportbiologique as varchar) = {support} and l.codetaxon = {taxon}
             order by q.codequalitometre""").on("support" -> code, "taxon" -> codeTaxon).as(QualitometerListOutput.parser.*)
    }

  override def getQualitometersCodeByJob(job: String, startDate: DateTime, endDate: DateTime): Seq[String] =
    database.withConnection { implicit c =>
      SQL("""select distinct q.codebss from qualitometres q
               join qualitometres_points_operations o on o.codequalitometre = q.codequalitometre
               join jobs_execution e on e.id = o.jobexecutionid
               join jobs j on j.id = e.job_id
             where j.nom = {job} and e.execution_timestamp >= {start} and e.execution_timestamp <= {end}
               and q.codebss is not null order by q.codebss""")
        .on("job" -> job, "start" -> startDate.toDate, "end" -> endDate.toDate).as(scalar[String].*)
    }
}
