/*
 * Reads and updates water-analysis rows through Anorm SQL on the injected Play Database. Each
 * per-station table name is "analyses_" plus a station code cleaned by tableSuffix and spliced
 * into the SQL text with #$, while the other values are bound as parameters. The read methods
 * select analyses either by job execution window or by sample date, and they return an empty
 * sequence on any exception. updateAnalysis writes new measure statuses and qualifications, then
 * recomputes each affected operation's status and qualification, all within one transaction.
 */
package dao

import anorm.SqlParser._
import anorm._
import dao.itf.IntegrationOverviewDao
import domain.ThresholdFormatConformity
import domain.input.ConformityFilter
import fr.aquasys.daeau.quality.domain.input.AnalyseConformityInput
import fr.aquasys.daeau.quality.model.{StationConformity, AnalyseConformity}
import javax.inject.Inject
import model.{StatusQualification, AnalyseResult}
import org.joda.time.DateTime
import play.api.db.Database
import utils.FunctionUtil.toDouble

class AnormIntegrationOverviewDao @Inject()(database: Database) extends IntegrationOverviewDao {
  /**
   * Every character that is not a Unicode letter, digit or underscore becomes an underscore, so
   * "BSS-01/X" gives "BSS_01_X"; only these characters reach the table names built below.
   */
  private def tableSuffix(code: String): String =
    code.replaceAll("[^\\p{L}\\p{N}_]", "_")
  /**
   * Anorm expands the Seq into one bound parameter per element inside the IN list.
   */
  override def getStations(stations: Seq[Int]): Seq[StationConformity] = {
    database.withConnection { implicit c =>
      SQL"""select codequalitometre, codebss, nom from qualitometres where codequalitometre in ($stations)""".
        as(StationConformity.parser.*)
    }
  }

  /**
    * @inheritdoc 
    */
  override def getStationsByCode(stations: Seq[String]): Seq[StationConformity] = {
    // Same columns and parser as getStations, but the match is on codebss instead of
    // codequalitometre.
    database.withConnection { implicit c =>
      SQL"""select codequalitometre, codebss, nom from qualitometres where codebss in ($stations)""".
        as(StationConformity.parser.*)
    }
  }

  /**
    * @inheritdoc
    */
  override def getAnalysis(bssCode: String, id: Double, filter: ConformityFilter): Seq[AnalyseConformity] = {
    database.withConnection { implicit c =>
      try {
        val code = tableSuffix(bssCode)
        // The job dates are widened to whole days, from 00:00:00.000 to 23:59:59.999, so equal
        // start and end dates still cover every execution on that day under the inclusive bounds
        // below.
        val startDate = filter.jobStartDate.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)
        val endDate = filter.jobEndDate.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).withMillisOfSecond(999)
        // inlined into the query: single quotes in the job name are doubled
        val testJob = if (filter.jobId.isDefined) "job_id = " + filter.jobId.get else "nom = '" + filter.job.replace("'", "''") + "'"
        // With no campaign this is empty, and the subquery has no campaign condition.
        val testCampaign = if(filter.campaign.isDefined) "and qpo.codecampagne=" + filter.campaign.get else ""
        // PostgreSQL substr from 0 for 12 keeps the first 11 characters, such as "YYYY-MM-DD ",
        // and substr from 12 keeps the time part of heuredebut; together they form the timestamp
        // parsed as date. Rows are kept only when their operation belongs to an execution of the
        // chosen job within the window.
        SQL"""
                select qpo.codequalitometre,
                    numanalyse,
                    analyses.numprelevement,
                    to_timestamp(substr(p.datedebut::text, 0, 12) || substr(p.heuredebut::text, 12), 'YYYY-mm-DD HH24:mi:ss') as date,
                    dateanalyse,
                    resultat,
                    codeparametre,
                    codeunite,
                    coderemarque,
                    codelieu,
                    codequalification,
                    qualification,
                    codemethode,
                    codefraction,
                    codesupport,
                    limitequantification,
                    limitedetection,
                    statutmesure,
                    statut,
                    codelabo
                from analyses_#$code as analyses,
                     qualitometres_points_operations as qpo,
                     prelevements as p
                where qpo.jobexecutionid in (
                    select e.id
                    from jobs_execution e
                        join jobs j on (e.job_id = j.id)
                    where #$testJob
                      #$testCampaign
                      and e.execution_timestamp >= ${startDate.toDate}
                      and e.execution_timestamp <= ${endDate.toDate}
                )
                  and p.codeoperation = qpo.codeoperation
                  and qpo.codequalitometre = $id
                  and p.codequalitometre = $id
                  and analyses.numprelevement = p.numprelevement
            """.as(AnalyseConformity.parser.*)
      } catch {
        // Any failure, such as no analyses_ table for this code, gives an empty result instead of
        // an error.
        case _: Throwable =>
          Seq()
      }
    }
  }

  /**
    * @inheritdoc
    */
  override def getPreviousAnalysis(bssCode: String, id: Double, date: DateTime): Seq[AnalyseResult] = {
    database.withConnection { implicit c =>
      try {
        val code = tableSuffix(bssCode)
        // The inner query drops rows lacking datedebut, heuredebut or codeparametre so the built
        // timestamp exists; the strict "before" filter sits outside because the alias date cannot
        // be used in the inner WHERE.
        SQL"""
            select *
            from (
                     select to_timestamp(substr(p.datedebut::text, 0, 12) || substr(p.heuredebut::text, 12), 'YYYY-mm-DD HH24:mi:ss') as date,
                            resultat,
                            codeparametre
                     from analyses_#$code as analyses,
                          prelevements as p
                     where p.datedebut notnull
                        and p.heuredebut notnull
                        and codeparametre notnull
                        and p.numprelevement = analyses.numprelevement
                        and p.codequalitometre = $id
                 ) as a
            where date < ${date.toDate}
      """.as(AnalyseResult.parser.*)
      } catch {
        // As in getAnalysis, any failure yields an empty sequence.
        case _: Throwable =>
          Seq()
      }
    }
  }

  /**
    * @inheritdoc
    */
  override def getThreshold(id: Int): Seq[ThresholdFormatConformity] = {
    database.withConnection { implicit c =>
      // Returns every column of analyses_seuils whose typeseuil equals id.
      SQL"""select * from analyses_seuils where typeseuil=$id""".as(ThresholdFormatConformity.parser.*)
    }
  }

  /**
    * @inheritdoc
    */
  override def updateAnalysis(analysis: Seq[AnalyseConformityInput]): Int = {
    // All updates below commit together, or all roll back if any statement throws.
    database withTransaction { implicit c =>

      // Update analysis
      val resultUpdateAnalysis = analysis.map {
        // Each input updates only the row matching its analysis, sample and station, in the table
        // derived from its own code; the affected counts are summed.
        analyse =>
          SQL"""
            update analyses_#${tableSuffix(analyse.code)}
            set
              statutmesure=${analyse.status},
              codequalification=${analyse.qualification}
            where numanalyse=${analyse.numAnalyse}
              and numprelevement=${analyse.numSample}
              and codequalitometre=${analyse.stationId}
      """.executeUpdate()
      }.sum

      // Grouping by station makes each station's operations get recomputed once per call, however
      // many of its analyses changed.
      val analyseGroup = analysis.groupBy(a => a.stationId)

      // Update operations
      val resultUpdateOperation = analyseGroup.keys.toSeq.map {
        key =>

          val numSamples = analyseGroup(key).map(a => a.numSample).distinct
          // The table for the whole group comes from the first analysis's code.
          val code = tableSuffix(analyseGroup(key).head.code)
          val operationToUpdate =
            // An operation holding several of these samples comes back once per sample; the repeat
            // pass then finds the stored values already equal and adds 0.
            SQL"""
            select qpo.codeoperation
            from qualitometres_points_operations as qpo,
              prelevements as p
            where p.codeoperation = qpo.codeoperation
              and qpo.codequalitometre = $key
              and p.codequalitometre = $key
              and p.numprelevement in ($numSamples)
        """.as(scalar[Double].*)

          operationToUpdate.map {
            ope =>
              // Picks the most frequent statutmesure among the operation's analyses, breaking ties
              // by the smallest value in sort order: statuses 2, 2, 3, 3, 1 give counts 2, 2, 1,
              // so the maximum is 2 and "2" wins over "3". count ignores nulls, so null statuses
              // never win.
              val newStatusCalc =
                SQL"""
          select statutmesure
          from analyses_#$code as a,
            prelevements as p
          where p.codequalitometre = $key
            and p.codeoperation = $ope
            and a.numprelevement = p.numprelevement
          group by statutmesure
          having count(statutmesure) = (
            select max(nb)
            from (
              select statutmesure, count(statutmesure) nb
              from analyses_#$code as a,
                prelevements as p
              where p.codequalitometre = $key
                and p.codeoperation = $ope
                and a.numprelevement = p.numprelevement
              group by statutmesure
            ) as sn
          )
          order by statutmesure limit 1
        """.as(scalar[String].singleOpt)

              val newStatus = toDouble(newStatusCalc.getOrElse(""))

              // Same majority-then-smallest rule, applied to codequalification.
              val newQualificationCalc =
                SQL"""
            select codequalification
            from analyses_#$code as a,
              prelevements as p
            where p.codequalitometre = $key
              and p.codeoperation = $ope
              and a.numprelevement = p.numprelevement
            group by codequalification
            having count(codequalification) = (
              select max(nb)
              from (
                select codequalification, count(codequalification) nb
                from analyses_#$code as a,
                  prelevements as p
                where p.codequalitometre = $key
                  and p.codeoperation = $ope
                  and a.numprelevement = p.numprelevement
                group by a.codequalification
              ) as sn
            )
            order by codequalification limit 1
          """.as(scalar[String].singleOpt)

              val newQualification = toDouble(newQualificationCalc.getOrElse(""))

              // Anorm's single throws unless exactly one operation row matches, and this rolls
              // back the whole transaction.
              val previous = SQL"""
               select statut, qualification
               from qualitometres_points_operations
               where codeoperation=$ope and codequalitometre=$key
          """.as(StatusQualification.parser.single)

              // if values are the same, do not update operation for nothing
              if(previous.status != newStatus || previous.qualification != newQualification) {
                // Returns the number of operation rows changed, which is added to the running sum.
                SQL"""
            update qualitometres_points_operations
            set statut = $newStatus,
                qualification = $newQualification
            where codeoperation = $ope
              and codequalitometre = $key
          """.executeUpdate()
              } else {
                0
              }
          }.sum
      }.sum
      // The result is the analyses rows updated plus the operation rows updated.
      resultUpdateAnalysis + resultUpdateOperation
    }
  }

  /**
    * @inheritdoc
    */
  override def getAnalysisConformityByDate(id: Double, bssCode: String, startDate: DateTime, endDate: DateTime): Seq[AnalyseConformity] = {
    database.withConnection { implicit c =>
      try {
        val code = tableSuffix(bssCode)
        // Widened to whole days as in getAnalysis, but here the bounds apply to the sample's
        // datedebut instead of job execution timestamps.
        val startDateFormat = startDate.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)
        val endDateFormat = endDate.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).withMillisOfSecond(999)
        // Uses the same columns and date construction as getAnalysis, with no job or campaign
        // restriction.
        SQL"""
          select qpo.codequalitometre,
              numanalyse,
              analyses.numprelevement,
              to_timestamp(substr(p.datedebut::text, 0, 12) || substr(p.heuredebut::text, 12), 'YYYY-mm-DD HH24:mi:ss') as date,
              dateanalyse,
              resultat,
              codeparametre,
              codeunite,
              coderemarque,
              codelieu,
              codequalification,
              qualification,
              codemethode,
              codefraction,
              codesupport,
              limitequantification,
              limitedetection,
              statutmesure,
              statut,
              codelabo
          from analyses_#$code as analyses,
                           qualitometres_points_operations as qpo,
                           prelevements as p
          where p.codeoperation = qpo.codeoperation
            and qpo.codequalitometre = $id
            and p.codequalitometre = $id
            and p.datedebut >= ${startDateFormat.toDate}
            and p.datedebut <= ${endDateFormat.toDate}
            and analyses.numprelevement = p.numprelevement
      """.as(AnalyseConformity.parser.*)
      } catch {
        // As in the other readers, any failure gives an empty sequence.
        case _: Throwable =>
          Seq()
      }
    }
  }
}
