package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormIntegrationOverviewDao
import domain.ThresholdFormatConformity
import domain.input.ConformityFilter
import fr.aquasys.daeau.quality.domain.input.AnalyseConformityInput
import fr.aquasys.daeau.quality.model.{AnalyseConformity, StationConformity}

import model.AnalyseResult
import org.joda.time.DateTime

/**
 * Guice binds this trait to AnormIntegrationOverviewDao by default. getStations filters by numeric
 * ids and getStationsByCode by station codes. getAnalysis needs both the bss code and the
 * qualitometer id. updateAnalysis returns one total for the whole input sequence, not a count per
 * element.
 */
@ImplementedBy(classOf[AnormIntegrationOverviewDao])
trait IntegrationOverviewDao {

  /**
    * Get the conformity stations list (at least one parameter has been measure)
    * @param stations the stations id's list to filter
    * @return the stations conformity found
    */
  def getStations(stations: Seq[Int]): Seq[StationConformity]

  /**
    * Get the conformity stations by station codes
    *
    * @param stations the stations codes list to filter
    * @return the stations conformity found
    */
  def getStationsByCode(stations: Seq[String]): Seq[StationConformity]

  /**
    * Get all parameters with their conformity
    * @param code the station bss code
    * @param id the qualitometer id
    * @return the parameters found
    */
  def getAnalysis(code: String, id: Double, filter: ConformityFilter): Seq[AnalyseConformity]

  /**
    * Get all analysis on a station before a given date.
    *
    * @param code station bss code
    * @param id the analysis sample id
    * @param date the sampling date
    * @return the analysis found
    */
  def getPreviousAnalysis(code: String, id: Double, date: DateTime): Seq[AnalyseResult]

  /**
    * Get the threshold format
    * @param id the threshold id
    * @return the threshold format
    */
  def getThreshold(id: Int): Seq[ThresholdFormatConformity]

  /**
    * Update the analysis threshold & conformity
    * @param analysis the updates to make
    * @return the number of updated analysis
    */
  def updateAnalysis(analysis: Seq[AnalyseConformityInput]): Int

  /**
    * Get the analyses by date interval
    *
    * @param id   the sample id
    * @param code the parameter code
    * @param startDate  the start date
    * @param endDate    the end date
    * @return the analyses found
    */
  def getAnalysisConformityByDate(id: Double, code: String, startDate: DateTime, endDate: DateTime): Seq[AnalyseConformity]
}
