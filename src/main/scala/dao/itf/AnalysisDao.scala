package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormAnalysisDao
import domain.input.AnalysisInput
import domain.output.{IndicatorResultOutput, OperationWithSample}
import fr.aquasys.daeau.quality.model.Qualitometer
import java.sql.Connection

import model.Analysis

/**
 * Guice binds this trait to AnormAnalysisDao unless a module supplies another binding. Lookups are
 * keyed by the station's bss code. Writes also take the qualitometer id and sample id, and create
 * returns a pair of the new id and a count. updateWithOperationWC runs on the caller's connection.
 */
@ImplementedBy(classOf[AnormAnalysisDao])
trait AnalysisDao {
  /**
    * Insert analyses in the db
    * @param code the station's code
    * @param analysisSeq the analyses to insert
    */
  def insert(code: String, analysisSeq: Seq[Analysis]): Unit

  /**
    * Create a new analysis and associate it to the station in parameter
    *
    * @param stationCode the targeted station code
    * @param qualitometerId the targeted station qualitometer_id
    * @param sampleId the analysis's sample id
    * @param analysis the analysis to create
    */
  def create(stationCode: String, qualitometerId: Double, sampleId: Double, analysis: AnalysisInput) : (Double, Int)

  /**
    * @param code the analysis code
    */
  protected def createTableIfNotPresent(code: String):Unit

  /**
    * @param stationsBss the analysis code
    * @return the analysis found for all stations
    */
  def getAll(stationsBss: Seq[String]): Seq[Analysis]

  /**
   * This overload returns every analysis of one station, across all samples.
   */
  def getByStation(stationsBss: String): Seq[Analysis]

  /**
   * Same as the overload above, but narrowed to the analyses of a single sample.
   */
  def getByStation(stationsBss: String, sampleId: Double): Seq[Analysis]

  /**
    * Get an analysis on a station and a sample given.
    * @param stationsBss station code
    * @param analysisId analysis id
    * @param sampleId sample id
    * @return the analysis found
    */
  def get(stationsBss: String, analysisId: Double, sampleId: Double): Option[Analysis]

  /**
    * @param qualitometers the stations
    * @param codes list of code
    * @return the list of stations where at leats one of the parameter has been measure
    */
  def getStationByParameters(qualitometers: Seq[Qualitometer], codes: Seq[String]): Seq[Double]

  /**
    * @param sampleId the sample id
    * @param parameterCode parameter code
    * @param stationsBss the station code
    * @return the analyse found
    */
  def getAnalysis(sampleId: Double, parameterCode: String, stationsBss: String): Option[Analysis]

  /**
    * @param id qualitometer id
    * @param code the station code
    * @param parameters the parameters id's to filter
    * @return the analysis calculated found
    */
  def getIndicatorResults(id: Int, code: String, parameters: Seq[Int]): Seq[IndicatorResultOutput]

  /**
    * @param operation operation to update
    * @param c connection
    * @return the number of updated analyses
    */
  def updateWithOperationWC(operation: OperationWithSample)(implicit c: Connection): Int

  /**
    * Update an analysis
    * @param stationsBss station bss code
    * @param analysis analyse to update
    * @return number of updated analysis
    */
  def updateAnalysis(stationsBss: String, analysis: Analysis): Int

  /**
    * Delete an analysis
    * @param idStation station id
    * @param idOperation operation id
    * @param idAnalysis analysis id
    * @return number of deleted analysis
    */
  def delete(idStation: Double, idOperation: Double, idAnalysis: Double): Int
}
