// Stand-in for the maker's data access library (analysis search result): one analysis of a
// station's analyses_<code> table with the date of its sample (prelevements.datedebut).
package fr.aquasys.daeau.quality.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.{JodaWrites, Json, Writes}

case class SearchAnalysisResult(id: Double,
                                qualitometer: Double,
                                idSample: Double,
                                sampleDate: Option[DateTime],
                                parameter: Option[String],
                                result: Option[Double],
                                unit: Option[String],
                                remarkCode: Option[String],
                                fraction: Option[String],
                                method: Option[String],
                                localization: Option[String],
                                quantitationLimit: Option[Double],
                                accreditation: Option[String],
                                uncertainty: Option[Double]) {
  import SearchAnalysisResult.dateTimeNumberWrites

  /** The short form: {"id","qualitometer","sample","date","parameter","result","unit","remark"}. */
  def toStringLight: String = Json.obj("id" -> id, "qualitometer" -> qualitometer, "sample" -> idSample,
    "date" -> sampleDate, "parameter" -> parameter, "result" -> result, "unit" -> unit, "remark" -> remarkCode).toString
}

object SearchAnalysisResult {
  // Dates are written as their epoch milliseconds
  implicit val dateTimeNumberWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites

  implicit val writes: Writes[SearchAnalysisResult] = Json.writes[SearchAnalysisResult]

  val parser: RowParser[SearchAnalysisResult] = {
    get[Double]("numanalyse") ~
      get[Double]("codequalitometre") ~
      get[Double]("numprelevement") ~
      get[Option[DateTime]]("dateprelevement") ~
      get[Option[String]]("codeparametre") ~
      get[Option[Double]]("resultat") ~
      get[Option[String]]("codeunite") ~
      get[Option[String]]("coderemarque") ~
      get[Option[String]]("codefraction") ~
      get[Option[String]]("codemethode") ~
      get[Option[String]]("codelieu") ~
      get[Option[Double]]("limitequantification") ~
      get[Option[String]]("accreditation") ~
      get[Option[Double]]("incertitudeanalytique") map {
      case id ~ qualitometer ~ idSample ~ sampleDate ~ parameter ~ result ~ unit ~ remarkCode ~ fraction ~ method ~
        localization ~ quantitationLimit ~ accreditation ~ uncertainty =>
        SearchAnalysisResult(id, qualitometer, idSample, sampleDate, parameter, result, unit, remarkCode, fraction,
          method, localization, quantitationLimit, accreditation, uncertainty)
    }
  }
}
