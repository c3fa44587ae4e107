/*
 * Declares one insert operation for finality samplings, which Guice binds to
 * AnormFinalitySamplingDao by default.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormFinalitySamplingDao
import model.FinalitySampling

@ImplementedBy(classOf[AnormFinalitySamplingDao])
trait FinalitySamplingDao {
  def insert(finalitySampling: FinalitySampling)
}
