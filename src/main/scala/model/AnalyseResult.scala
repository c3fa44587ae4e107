package model

import anorm.{SqlParser, RowParser, ~}
import org.joda.time.DateTime

/**
  * Represent the the result of a sampling fot a specific parameter
  *
  * @param date Date of the sampling
  * @param parameter Parameter concerned
  * @param result Result of the analysis
  */
case class AnalyseResult (date : DateTime, parameter : String, result : Option[Double])

object AnalyseResult{
  /**
   * Maps the columns date, codeparametre and resultat; a NULL resultat becomes None instead of
   * failing the row.
   */
  val parser : RowParser[AnalyseResult] = {
    SqlParser.get[DateTime]("date") ~
      SqlParser.get[String]("codeparametre") ~
      SqlParser.get[Option[Double]]("resultat") map {

      case date ~ parameter ~ result => AnalyseResult(date, parameter, result)
    }
  }
}
