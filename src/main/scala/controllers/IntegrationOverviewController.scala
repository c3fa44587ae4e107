/*
 * Checks water-quality analyses for conformity and outlier errors, and serves the results both as
 * JSON replies to messages and as a background job. Both paths load stations and their analyses
 * through integrationOverviewDao, then call getOutlier and getConformity, which ask iaEauDao for
 * results only when the matching flag is set. The message path merges each analysis's errors into
 * output rows. The job path counts the errors and records a CMS entry when it finds any. A message
 * that fails validation is logged, and the reply is the JSON object with error 400.
 */
package controllers

import dao.itf.IntegrationOverviewDao
import dao.rpc.IAEauDao
import domain.input.ConformityFilter
import fr.aquasys.daeau.cms.domain.input.CmsInput
import fr.aquasys.daeau.cms.itf.CmsDao
import fr.aquasys.daeau.quality.model.{AnalyseConformity, StationConformity}
import javax.inject.Inject

import fr.aquasys.daeau.quality.domain.input.{AnalyseConformityInput => AnalyseConformityInputModel}
import fr.aquasys.daeau.quality.domain.output.AnalyseConformityOutput
import fr.aquasys.daeau.quality.itf.{AnalysisDao, QualitometerDao}
import fr.aquasys.rabbitmq.domain.JobInput
import fr.aquasys.rabbitmq.util.JobLogUtil.{log => jobLog}
import fr.aquasys.rabbitmq.util.{JobLogUtil, LogUtil}
import model.{AnalyseResult, ConformityResult, JobOutlier, OutlierResult}
import org.joda.time.DateTime
import play.api.libs.json.{JsValue, Json}
import play.api.libs.ws.WSClient

class IntegrationOverviewController @Inject() (implicit logUtil: LogUtil, qualitometerDao: QualitometerDao,
                                               cmsDao: CmsDao, analysisDao: AnalysisDao,
                                               integrationOverviewDao: IntegrationOverviewDao, iaEauDao: IAEauDao, ws: WSClient) {

  /**
   * The message is ignored; every analysis control is returned, serialized as a JSON string.
   */
  def getAllAnalysisControl(message: JsValue): String = Json.toJson(analysisDao.getAllAnalysisControl).toString()

  def updateAnalysisConformity(message: JsValue): String = {
    message.validate(AnalyseConformityInputModel.inputRead).fold(
      error => {
        logUtil.error(s"Error validate Json to update analysis conformity:\n$error")
        Json.obj("error" -> 400).toString()
      },
      analysisConformityInput => {
        // The reply wraps whatever updateAnalysis returns under the "success" key.
        Json.obj("success" -> integrationOverviewDao.updateAnalysis(analysisConformityInput)).toString()
      }
    )
  }

  def getAllAnalysisConformity(message: JsValue): String = {
    message.validate(ConformityFilter.userFilterRead).fold(
      error => {
        logUtil.error(s"Error validate Json to get conformity filter:\n$error")
        Json.obj("error" -> 400).toString()
      },
      conformityFilterParameter => {
        // The validated input is a pair: the user first, then the filter.
        val user: String = conformityFilterParameter._1
        val conformityFilter: ConformityFilter = conformityFilterParameter._2
        val stations = integrationOverviewDao.getStations(conformityFilter.stations)
        // The analyses of all matched stations are concatenated into one sequence, in station
        // order.
        val stationsAnalysis: Seq[AnalyseConformity] = stations.flatMap(station =>
          integrationOverviewDao.getAnalysis(station.code, station.id, conformityFilter))

        val outlier: Seq[OutlierResult] = getOutlier(user,stations, stationsAnalysis, conformityFilter.outliers)
        val conformity: Seq[ConformityResult] = getConformity(user,stationsAnalysis, conformityFilter.conformitySandre, stations)

        val analyseReturnFormat = stationsAnalysis.map(analyse => {
          // Conformity results are matched on station, analysis number and sample number; only the
          // first match is used.
          val foundConformity: Option[Seq[String]] = conformity.find(conform => conform.stationId == analyse.stationId &&
            conform.numAnalyse == analyse.numAnalyse && conform.numSample == analyse.numSample).map(conformity => conformity.errors)
          // Outliers are matched on station, parameter and sample time in milliseconds. A missing
          // parameter compares as "" and a missing sample date as the current time, so such
          // analyses seldom match.
          val foundOutlier: Option[Seq[String]] = outlier.find(out => out.stationId == analyse.stationId &&
            out.parameter == analyse.parameter.getOrElse("") && out.date.toDate.getTime == analyse.sampleDate.getOrElse(DateTime.now).toDate.getTime).map(outlierResult =>
            outlierResult.errors)
          // This throws NoSuchElementException if no loaded station has the analysis's stationId.
          val station = stations.find(station => station.id == analyse.stationId).get

          // Conformity errors come first, then outlier errors; for example, ["a"] and ["b"] give
          // ["a", "b"], and no match on either side gives an empty list.
          val errors = foundConformity.getOrElse(Seq()) ++ foundOutlier.getOrElse(Seq())

          AnalyseConformityOutput.toOutput(analyse, station, errors)
        })

        Json.toJson(analyseReturnFormat).toString()
      }
    )
  }

  /**
   * Returns empty unless conformitySandre is Some(true) and there is at least one analysis. The
   * station codes are passed as the sequence's toString form, such as "List(A, B)" for a List.
   */
  def getConformity(user: String, analysis: Seq[AnalyseConformity], conformitySandre: Option[Boolean],
                    stations: Seq[StationConformity]): Seq[ConformityResult] ={
    if(conformitySandre.getOrElse(false) && analysis.nonEmpty) {
      iaEauDao.getConformityResult(user, analysis, stations.map(station => station.code).toString())
    }
    else{
      Seq()
    }
  }

  /**
   * Works per station, and only when outliers is Some(true). Only analyses that have a parameter
   * are used. A station with no such analyses, or with no previous analyses, gives no results, and
   * iaEauDao is not called for it.
   */
  def getOutlier(user: String,stations : Seq[StationConformity], stationsAnalysis: Seq[AnalyseConformity], outliers: Option[Boolean]): Seq[OutlierResult]={
    if(outliers.getOrElse(false)){
      stations.flatMap(station => {
        val analysis = stationsAnalysis.filter(stationAnalyse => stationAnalyse.stationId == station.id && stationAnalyse.parameter.isDefined)
        if(analysis.nonEmpty){
          // Parameter codes are deduplicated and sorted; for example, [P2, P1, P2] becomes [P1,
          // P2].
          val parameterCodes: Seq[String] = analysis.map(analyse => analyse.parameter.get).distinct.sorted
          // The earliest sample date among the station's analyses sets the reference date for
          // previous analyses; a missing date counts as the current time.
          val date = analysis.minBy(analyse => analyse.sampleDate.getOrElse(DateTime.now).toDate).sampleDate.getOrElse(DateTime.now())
          val prevAnalysis: Seq[AnalyseResult] = integrationOverviewDao.getPreviousAnalysis(station.code, station.id, date)
          if(prevAnalysis.nonEmpty){
          iaEauDao.getOutlierResult(
            user,
            analysis,
            prevAnalysis,
            parameterCodes,
            station.id,
            station.code)
          } else Seq()
        }else Seq()
      })
    }else Seq()
  }

  /**
   * Each parameter string is parsed as a JobOutlier and handled in turn. An unreadable one is
   * logged and skipped. Any exception, including malformed JSON from Json.parse, ends the whole
   * loop, because the try block wraps all parameters.
   */
  def outlierQualityJob(jobInput: JobInput): Unit = {
    val jobExecution = jobInput.jobExecutionId
    // The user defaults to "unknown user" when the job has none; the later service calls and the
    // CMS entry use this value.
    val user = jobInput.user.getOrElse("unknown user")
    try{
        jobInput.parameters.getOrElse(Seq()).foreach(param => {
          Json.parse(param).validate[JobOutlier].fold(
            errors => {
              jobLog(jobExecution, JobLogUtil.ERROR, "Can't read parameter: " + errors, "")
              logUtil.error(s"Can't read parameter: " + errors)
            },
            parameter => {
                jobLog(jobExecution, JobLogUtil.INFO, "Start of error search", parameter.qualitometer)

              val stations: Seq[StationConformity] =
                integrationOverviewDao.getStationsByCode(Seq(parameter.qualitometer))
              val stationsAnalysis: Seq[AnalyseConformity] = stations.flatMap(station =>
                integrationOverviewDao.getAnalysisConformityByDate(station.id, station.code, parameter.startDate, parameter.endDate))

              val outlier: Seq[OutlierResult] = getOutlier(user, stations, stationsAnalysis, parameter.outliers)
              val conformity: Seq[ConformityResult] = getConformity(user, stationsAnalysis, parameter.conformitySandre, stations)

              // only outliers that match one of the analysed samples are counted
              val nbOutlier: Int = outlier.filter(outlierResult => stationsAnalysis.exists(analyse => outlierResult.stationId == analyse.stationId
                && outlierResult.parameter == analyse.parameter.getOrElse("") && outlierResult.date.toDate.getTime == analyse.sampleDate.getOrElse(DateTime.now).toDate.getTime)).count(o => o.errors.nonEmpty)
              // This counts conformity results that have errors, not the number of error strings.
              val nbConformity: Int = conformity.count(c => c.errors.nonEmpty)

              // A CMS entry is created only when at least one outlier or conformity result has
              // errors.
              if(nbOutlier == 0 && nbConformity == 0)
                jobLog(jobExecution, JobLogUtil.INFO, "No error was detected", parameter.qualitometer)
              else {
                // The two counts are added as numbers before the string is appended; for example,
                // 2 and 3 log "5 errors detected".
                jobLog(jobExecution, JobLogUtil.WARNING, nbOutlier + nbConformity + " errors detected", parameter.qualitometer)
                val cms: CmsInput = getNewCms(nbOutlier, nbConformity, user, parameter)
                // The entry is created with no attached documents.
                cmsDao.createWithDocument(cms, Seq())

                jobLog(jobExecution, JobLogUtil.INFO, "CMS created", parameter.qualitometer)
              }
            }
          )
        })
    } catch {
      case e: Exception => {
        // The message is written to the job log and the stack trace only to the application log.
        jobLog(jobExecution, JobLogUtil.ERROR, e.getMessage, "Job Failed")
        logUtil.error(s"threw an exception :\n${e.getMessage} \n ${e.getStackTrace.map(_.toString).mkString("\n")}")
      }
    }
  }

  /**
   * Builds a CMS entry titled with the qualitometer, with a French summary of the counts and the
   * job's date range.
   */
  def getNewCms(nbOutlier: Int, nbConformity: Int, user: String, parameter: JobOutlier): CmsInput ={
    val date = DateTime.now

    val title = "Données aberrantes sur la station: " + parameter.qualitometer

    // Cases are tried in order, so singular and plural wording follow the counts. For example, (3,
    // 1) skips the earlier cases and matches (nb, 1), giving "3 données aberrantes et 1 donnée non
    // conforme…". (2, 4) falls through to the final case.
    val errorLabel: String = (nbOutlier, nbConformity) match {
      case (0,1) => "1 donnée non conforme a été détectée"
      case (0,nb) => s"$nb données non conformes ont été détectées"
      case (1, 0) => "1 donnée aberrante a été détectée"
      case (nb, 0) => s"$nb données aberrantes ont été détectées"
      case (1, 1) => "1 donnée aberrante et 1 donnée non conforme ont été détectées"
      case (nb, 1) => s"$nb données aberrantes et 1 donnée non conforme ont été détectées"
      case (1, nb) => s"1 donnée aberrante et $nb données non conformes ont été détectées"
      case (nbO, nbC) => s"$nbO données aberrantes et $nbC données non conformes ont été détectées"
    }

    val startDateLabel = parameter.startDate.toString("dd/MM/YYYY")
    val endDateLabel = parameter.endDate.toString("dd/MM/YYYY")
    val content: String = errorLabel + " sur la période du " + startDateLabel + " au " + endDateLabel

    // The arguments are positional. The category falls back to -1 when absent, the same timestamp
    // fills two fields, and the user fills three.
    CmsInput(
      title,
      None,
      parameter.cmsCategory.getOrElse(-1),
      Some(content),
      Some(user),
      None,
      None,
      None,
      None,
      parameter.cmsStatus,
      Some(date),
      None,
      None,
      Some(date),
      None,
      Some(user),
      None,
      None,
      None,
      None,
      Some(user),
      Seq(),
      None,
      None
    )
  }

}
