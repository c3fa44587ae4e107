package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormSpecimenDao
import model.Specimen

/**
 * Guice uses AnormSpecimenDao as the default implementation.
 */
@ImplementedBy(classOf[AnormSpecimenDao])
trait SpecimenDao {
  /**
    * Insert a specimen in the db
    *
    * @param specimen the specimen to insert
    * @return the generated id
    */
  def insert(specimen: Specimen): Option[Double]
}
