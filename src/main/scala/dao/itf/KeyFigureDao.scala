package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormKeyFigureDao

/**
 * Guice binds this trait to AnormKeyFigureDao by default. getAnalysisCount and getParameters take
 * a table name, normally one returned by getTables.
 */
@ImplementedBy(classOf[AnormKeyFigureDao])
trait KeyFigureDao {
  /**
    * @return all physico chimy tables names
    */
  def getTables(): Seq[String]

  /**
    * @param tableName the table analysis name
    * @return the number of analysis
    */
  def getAnalysisCount(tableName: String): Int

  /**
    * @return the number of operations
    */
  def getOperationCount(): Int

  /**
    * Get all parameters for a given analysis table
    * @param tableName name of a analysis table
    * @return all parameters
    */
  def getParameters(tableName: String): Seq[String]

  /**
    * Counts all the count counting assemblage
    */
  def getDenombrement(): Int

  /**
    * Counts all campaign
    */
  def getCountCampaign(): Int
}
