package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormIndicesDao
import domain.input.SearchIndicesInput
import domain.output.SearchIndicesOutput
import fr.aquasys.daeau.quality.model.Qualitometer

import model.Indice

/**
 * Guice binds this trait to AnormIndicesDao by default. Update, insert and delete each take the
 * acting user and return the number of rows affected, so 0 means nothing matched.
 */
@ImplementedBy(classOf[AnormIndicesDao])
trait IndicesDao {
  /**
    * Get all indices related to the search criterias
    * @param criterias search indices criteria
    * @return indices found
    */
  def searchIndices(criterias: SearchIndicesInput, qualitometers: Seq[Qualitometer]) : Seq[SearchIndicesOutput]

  /**
    * @param operationId the operation
    * @return all indices on an operation
    */
  def getOperationIndices(qualitometerId: Double, operationId: Double) : Seq[Indice]

  /**
    * Update an indice
    * @param indice the indice to update
    * @param user the user updating
    * @return the number of updated indices
    */
  def updateOperationIndice(indice: Indice, user: String) : Int

  /**
    * Insert an indice
    * @param indice the indice to insert
    * @param user the user inserting
    * @return the number of inserted indices
    */
  def insertOperationIndice(indice: Indice, user: String) : Int

  /**
    * Delete an indice
    * @param indice the indice to delete
    * @param user the user deleting
    * @return the number of deleted indices
    */
  def deleteOperationIndice(indice: Indice, user: String) : Int

}
