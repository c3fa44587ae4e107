package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormSuperpositionDao
import domain.Superposition

/**
 * Guice binds this trait to AnormSuperpositionDao by default. create returns the new id together
 * with the number of rows inserted. delete is keyed by listCode, the superposition id.
 */
@ImplementedBy(classOf[AnormSuperpositionDao])
trait SuperpositionDao {
  /**
    * @param login the user login
    * @return all superpositions associate to a user
    */
  def getAll(login: String): Seq[Superposition]

  /**
    * @param code the superposition id
    * @return the superposition found
    */
  def get(code: Double): Option[Superposition]

  /**
    * @param superposition the superposition to create
    * @param user the user's name
    * @return the superposition's id created and the number of insert
    */
  def create(superposition: Superposition, user: String): (Double, Int)

  /**
    * @param superposition the updated superposition
    * @return the number of update
    */
  def update(superposition: Superposition): Int

  /**
    * @param listCode the superposition to delete id
    * @return the number of delete
    */
  def delete(listCode: Double): Int
}
