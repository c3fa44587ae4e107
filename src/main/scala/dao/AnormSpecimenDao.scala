/*
 * Stores one specimen row in prelevements_echantillons, numbering it one above the highest
 * specimen number already recorded for the same sample, and returns that new number. The lookup
 * and the insert run on the same connection borrowed from the injected Database.
 */
package dao

import anorm._
import dao.itf.SpecimenDao
import javax.inject.Inject
import play.api.db.Database
import model.Specimen

class AnormSpecimenDao @Inject()(database: Database) extends SpecimenDao {
  /**
    * Insert a specimen in the db
    *
    * @param specimen the specimen to insert
    * @return the generated id
    */
  override def insert(specimen: Specimen): Option[Double] = {
    database.withConnection { implicit c =>
      // The coalesce gives the first specimen of a sample the number 1: the max is null, becomes
      // 0, and 0 + 1 = 1.
      SQL("select coalesce(max(numechantillon),0) from prelevements_echantillons where numprelevement={sample}")
        .on('sample -> specimen.sampleId).as(RowParser[Row](anorm.Success(_)).single) match {
        // The query value must be read as a Double to match; otherwise nothing is inserted and
        // None is returned.
        case Row(pk: Double) => {
          val id = pk + 1
          SQL"""
            insert into prelevements_echantillons(numechantillon, numprelevement, datedebut, heuredebut, reference,
                                                   comment, preservationMethod, qualitometerId)
             values ($id, ${specimen.sampleId}, ${specimen.startDate.toDate}, ${specimen.startHour.toDate}, ${specimen.reference},
                    ${specimen.comment}, ${specimen.preservationMethod}, ${specimen.qualitometerId})
            """.execute()
          Some(id)
        }
        case _ => None
      }
    }
  }
}
