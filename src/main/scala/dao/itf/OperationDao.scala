package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormOperationDao
import domain.input.OperationValidationInput
import domain.output.{OperationWithSample, OperationWithSampleAndAnalysis}
import java.sql.Connection

import model.{Operation, OperationAnalysis, OperationSieau}
import org.joda.time.DateTime

/**
 * Guice binds this trait to AnormOperationDao by default.
 */
@ImplementedBy(classOf[AnormOperationDao])
trait OperationDao {

  /**
   * Takes one operation id plus its station and yields at most one result. The find(idQualito)
   * overload returns every operation of that qualitometer.
   */
  def find(idOperation: Int, idStation: Double): Option[OperationSieau]

  /**
    * @param stationsId the list of id stations
    * @return all operations in the db for given stations
    */
  def getAll(stationsId: Seq[Double]): Seq[Operation]

  /**
    * @param idQualito the qualitometer
    * @return the list of operations found
    */
  def find(idQualito: Double): Seq[OperationSieau]

  /**
    * Insert an operation in the database
    * @param operation operation to insert
    * @return the generated operation id
    */
  def insert(operation: Operation): Option[Double]

  /**
    * Update a specific field of an operation
    * @param field the field to update
    * @param value the new value of the field
    * @param id the id of the operation to update
    */
  def update(field: String, value: Any, id: Double)

  /**
    * @param qualitometer qualitometer id
    * @param operationId id operation
    * @return the operation found
    */
  def getOperation(qualitometer: Int, operationId: Double): Option[OperationSieau]

  /**
    * Create an operation, a sample & analysis associated and return the operation created id
    * @param operation the operation to create
    * @return the operation created id AND number of created operations (1 if ok, 0 if error)
    */
  def createOperation(operation: OperationWithSample, user: String): (Double, Int)

  /**
    * Update an existing operation
    * @param operation the operation to update
    * @return the number of updated operations
    */
  def updateOperation(operation: OperationWithSample, user: String): Int

  /**
    * Delete an existing operation
    * @param qualitometer the station id
    * @param operationId the operation id
    * @return the number of deleted operations
    */
  def deleteOperation(qualitometer: Int, operationId: Double): Int

  /**
   * Lists the operations belonging to a campaign, with their analyses, for the given user.
   */
  def getCampaignOperation(campaignId: Double, user: String) : Seq[OperationAnalysis]

  /**
   * Looks up a single operation by start date and optional hour, limited to one producer, support
   * and qualitometer.
   */
  def findByDate(start: DateTime, hour: Option[DateTime], producer: Double, support: Double,
                 qualitometerId: Double) : Option[Operation]

  /**
    *
    * @param start the operation's start date
    * @param end the operation's end date
    * @param qualitometerId the station id
    * @return the operations found
    */
  def findByDate(start: Option[DateTime], end: Option[DateTime], qualitometerId: Double) : Seq[Operation]

  /**
    * @param bssCode the station's bss code
    * @return last operations in data base
    */
  def getLastOperation(bssCode: String): Option[Operation]

  /**
   * Applies a batch of validation inputs and returns a single Int for the whole batch.
   */
  def applyOperationsValidation(inputs: Seq[OperationValidationInput]) : Int

  /**
   * Runs on the caller's implicit connection, so it can share that caller's transaction.
   */
  def setUpdateDateAndLogin(qualitometer: Double, operationId: Double, user: String)(implicit c: Connection): Int

  /**
   * Each element pairs an operation of this qualitometer with its sample and analyses.
   */
  def getAllOperationWithSampleFromQualitometerId(qualitometerId : Double) : Seq[OperationWithSampleAndAnalysis]
}
