package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormSampleDao
import domain.output.OperationWithSample
import java.sql.Connection

import model.Sample

/**
 * Guice binds this trait to AnormSampleDao by default. find takes Int ids, while the other methods
 * use Double.
 */
@ImplementedBy(classOf[AnormSampleDao])
trait SampleDao {

  /**
    * Insert a sample in the database
    * @param sample sample to insert
    * @return the generated sample id
    */
  def insert(sample: Sample): Option[Double]

  /**
    * Update a specific field of a sample
    * @param field the field to update
    * @param value the new value of the field
    * @param sample the id of the sample to update
    * @param qualitometre the qualitometer id
    */
  def update(field: String, value: Any, sample: Double, qualitometre: Double)

  /**
    * @param sampleId sample id
    * @param qualitometerId qualitometer id
    * @return sample found
    */
  def find(qualitometerId: Int, sampleId: Int): Option[Sample]

  /**
    * Get the sample associated to an operation
    * @param qualitometerId the operations qualitometer id
    * @param operationId the operation id
    * @return the sample found
    */
  def findByOperation(qualitometerId: Double, operationId: Double): Option[Sample]

  /**
   * Uses the caller's connection, like AnalysisDao.updateWithOperationWC, so both updates can be
   * committed together.
   */
  def updateWithOperationWithConnection(operation: OperationWithSample)(implicit c : Connection): Int

  /**
   * Returns every sample of the station with this id.
   */
  def getAllByStation(id : Double) : Seq[Sample]
}
