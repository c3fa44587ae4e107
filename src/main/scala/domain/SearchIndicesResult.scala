/*
 * Turns one row of the indices search query into a SearchIndicesResult, where the operation code
 * is required and every other column is optional.
 */
package domain

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime

/**
 * One indice result found by a search: a row of qualitometres_operations_resultats joined with its
 * operation in qualitometres_points_operations (dates, status, qualification and producer come
 * from the operation).
 */
case class SearchIndicesResult(operationId: Double,
                               startDate: Option[DateTime],
                               hour: Option[DateTime],
                               endDate: Option[DateTime],
                               parameter: Option[Double],
                               result: Option[Double],
                               unit: Option[Double],
                               status: Option[Double],
                               qualification: Option[Double],
                               remarkCode: Option[Double],
                               accreditation: Option[Double],
                               approval: Option[Double],
                               producer: Option[Double])

object SearchIndicesResult {
  /**
   * Reads the columns by name, which must be among those selected by
   * AnormIndicesDao.searchIndices. A null codeoperation, or any column missing from the result,
   * fails the parse.
   */
  val parser: RowParser[SearchIndicesResult] = {
    get[Double]("codeoperation") ~
      get[Option[DateTime]]("datedebut") ~
      get[Option[DateTime]]("heuredebut") ~
      get[Option[DateTime]]("datefin") ~
      get[Option[Double]]("codeparametre") ~
      get[Option[Double]]("resultat") ~
      get[Option[Double]]("codeunite") ~
      get[Option[Double]]("statut") ~
      get[Option[Double]]("qualification") ~
      get[Option[Double]]("coderemarque") ~
      get[Option[Double]]("codeaccreditation") ~
      get[Option[Double]]("codeagrement") ~
      get[Option[Double]]("codeproducteur") map {
      // Values bind by position in the chain's order. Swapping two Option[Double] names here would
      // still compile but would put values in the wrong fields.
      case operationId ~ startDate ~ hour ~ endDate ~ parameter ~ result ~ unit ~ status ~ qualification ~ remarkCode ~
        accreditation ~ approval ~ producer =>
        SearchIndicesResult(operationId, startDate, hour, endDate, parameter, result, unit, status, qualification,
          remarkCode, accreditation, approval, producer)
    }
  }
}
