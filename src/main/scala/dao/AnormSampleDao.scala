/*
 * Reads and writes rows of the prelevements table through Anorm, where each row is keyed by a
 * station code (codequalitometre) and a sample number (numprelevement). Most methods borrow a
 * pooled connection from the injected Database for the length of one call.
 * updateWithOperationWithConnection instead runs on a connection that the caller passes in, so it
 * can share the caller's transaction. Rows are read back into Sample values with Sample.parser.
 */
package dao

import java.sql.Connection

import anorm._
import dao.itf.SampleDao
import domain.output.OperationWithSample
import javax.inject.Inject
import model.Sample
import org.joda.time.DateTime
import play.api.db.Database

class AnormSampleDao @Inject()(database: Database) extends SampleDao {

  /**
   * The next sample number is the station's current maximum plus one, and coalesce turns an empty
   * station into 0. So a station whose highest sample is 4 gets 5, and a new station gets 1. The
   * new number is returned only after the insert has run.
   */
  override def insert(sample: Sample): Option[Double] = {
    database.withConnection { implicit c =>
      // The new sample number is the station's highest one plus one
      SQL("select coalesce(max(numprelevement),0) from prelevements where codequalitometre={qualitometre}")
        .on(Symbol("qualitometre") -> sample.qualitometer)
        .as(RowParser[Row](anorm.Success(_)).single) match {
        // This case matches only when the single column comes back as a Double. Any other type
        // falls through to None, and nothing is inserted.
        case Row(pk: Double) =>
          val id = pk + 1
          SQL"""
                insert into prelevements(numprelevement, codequalitometre, datedebut, heuredebut,
                                          commentaire,codeproducteurprincipal, referenceproducteurprincipal,
                                          codesupportprincipal,codeoperation, niveaupiezoavantprelevement,
                                          representativite, operateur,profdebut, proffin)
             values ($id, ${sample.qualitometer},${sample.startDate.toDate},${sample.startHour.map(h => h.toDate)},
                    ${sample.comment}, ${sample.producer}, ${sample.producerRef}, ${sample.support},
                    ${sample.operation}, ${sample.piezometerLevel}, ${sample.representativeness},
                    ${sample.operator}, ${sample.startDepth}, ${sample.endDepth})
                """.execute

          Some(id)
        case _ =>
          None
      }
    }
  }

  override def update(field: String, value: Any, sample: Double, qualitometer: Double): Unit = {
    database.withConnection { implicit c =>
      // Only Int, String, Long, Double and DateTime are mapped, and any other type throws a
      // MatchError. A DateTime is converted to java.util.Date before it is bound.
      val realValue: ParameterValue = value match {
        case value: Int => value
        case value: String => value
        case value: Long => value
        case value: Double => value
        case value: DateTime => value.toDate
      }

      // The column name is spliced into the SQL as raw text, so it must look like a plain
      // identifier. If it does not, require throws IllegalArgumentException before any statement
      // runs.
      require(field.matches("[A-Za-z_][A-Za-z0-9_]*"), s"Invalid column name: $field")

      // #$field inserts literal text, while $realValue, $sample and $qualitometer are bound as
      // parameters.
      SQL"""
        update prelevements set #$field=$realValue where numprelevement=$sample and codequalitometre=$qualitometer
        """.execute
    }

  }

  /**
   * The Int ids are turned into Double before they are bound. When heuredebut is null, coalesce
   * substitutes a fixed timestamp so the parser always gets a value. singleOpt gives None when no
   * row matches and fails when several rows match.
   */
  override def find(qualitometerId: Int, sampleId: Int): Option[Sample] = {
    database.withConnection { implicit c =>
      SQL"""select numprelevement, codequalitometre, datedebut, coalesce(heuredebut, '1899-12-30 00:00:00.000000') as heuredebut, codeoperation, commentaire,
               codeproducteurprincipal, referenceproducteurprincipal, codesupportprincipal, niveaupiezoavantprelevement, representativite, operateur, profdebut, proffin,
               numlaboprincipal, codelaboprincipal, referencelaboprincipal, codefractionprincipal
            from prelevements
            where numprelevement=${sampleId.toDouble} and codequalitometre=${qualitometerId.toDouble}""".as(Sample.parser.singleOpt)
    }
  }

  /**
   * singleOpt fails if one station has several samples with the same operation code.
   */
  override def findByOperation(qualitometerId: Double, operationId: Double): Option[Sample] = {
    database.withConnection { implicit c =>
      SQL"""select numprelevement, codequalitometre, datedebut, coalesce(heuredebut, '1899-12-30 00:00:00.000000') as heuredebut, codeoperation, commentaire,
                codeproducteurprincipal, referenceproducteurprincipal, codesupportprincipal, niveaupiezoavantprelevement, representativite, operateur, profdebut, proffin,
                numlaboprincipal, codelaboprincipal, referencelaboprincipal, codefractionprincipal
            from prelevements
            where codeoperation=$operationId and codequalitometre=$qualitometerId""".as(Sample.parser.singleOpt)
    }
  }

  /**
   * Returns the number of rows updated. Committing or rolling back is left to whoever owns the
   * connection.
   */
  override def updateWithOperationWithConnection(operation: OperationWithSample)(implicit c: Connection): Int = {
    SQL"""
            UPDATE prelevements SET
                referenceproducteurprincipal=${operation.producerRef},
                codeproducteurprincipal=${operation.producer},
                codelaboprincipal=${operation.laboratoryId},
                numlaboprincipal=${operation.analysisNumber},
                referencelaboprincipal=${operation.refAnalysis},
                codefractionprincipal=${operation.fraction},
                codesupportprincipal=${operation.support}
            where codeoperation=${operation.id} and codequalitometre=${operation.qualitometer}
        """.executeUpdate()
  }
  /**
   * Returns an empty Seq when the station has no samples.
   */
  override def getAllByStation(id: Double): Seq[Sample] = {
    database.withConnection{ implicit c ⇒
      SQL"""select *
          from prelevements
          where codequalitometre=$id
    """.as(Sample.parser.*)
    }
  }
}
