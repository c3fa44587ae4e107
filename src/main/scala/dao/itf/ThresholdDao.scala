package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormThresholdDao
import domain.input.ThresholdUpdateInput

import model.{ParameterThreshold, Threshold}

/**
 * Guice binds this trait to AnormThresholdDao by default. thresholdType defaults to None, so
 * callers going through this trait may omit it. get takes a java Integer and getByParent takes a
 * String id, so the two id types differ.
 */
@ImplementedBy(classOf[AnormThresholdDao])
trait ThresholdDao {
  /**
    * @return all thresholds
    */
  def getAll(): Seq[Threshold]

  /**
    * Get threshold or subthreshold by id and type
    * @param id the threshold id
    * @param thresholdType the threshold type
    * @return the threshold or subthreshold found
    */
  def get(id: Integer, thresholdType: Option[String] = None): Option[Threshold]

  /**
    * @param id the threshold parent id
    * @param thresholdType the threshold type
    * @return all children of the parent threshold
    */
  def getByParent(id: String, thresholdType: Option[String] = None): Seq[Threshold]

  /**
    * Update a threshold values
    * @param threshold threshold to update
    * @return the number of updated threshold (1 or 0)
    */
  def updateThreshold(threshold: Threshold): Int

  /**
    * @return all parameters threshold
    */
  def getParameterThresholds(): Seq[ParameterThreshold]

  /**
    * @param typeId the threshold id
    * @param thresholdType the threshold type
    * @return the parameter threshold found
    */
  def findParameterThresholds(typeId: Int, thresholdType: Option[String] = None): Seq[ParameterThreshold]

  /**
    * @param input the thresholds to update
    * @param login the user login
    * @return the number of updated thresholds
    */
  def updateThresholds(input: Seq[ThresholdUpdateInput], login: String): Int
}
