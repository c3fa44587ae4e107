/*
 * Records the finality a sample was taken for, writing one prelevements_finalites row per call on
 * a connection held only for that insert.
 */
package dao

import javax.inject.Inject

import anorm._
import dao.itf.FinalitySamplingDao
import model.FinalitySampling
import play.api.db.Database

class AnormFinalitySamplingDao @Inject() (database: Database) extends FinalitySamplingDao {

  override def insert(finalitySampling: FinalitySampling): Unit = {
    database.withConnection{
      implicit c =>
        // All three values are bound as parameters, and execute()'s boolean result is ignored.
        SQL"""
        insert into prelevements_finalites(numprelevement, codefinalite, codequalitometre)
          values(${finalitySampling.sampleId}, ${finalitySampling.finality},${finalitySampling.qualitometerId})
        """.execute()
    }
  }

}
