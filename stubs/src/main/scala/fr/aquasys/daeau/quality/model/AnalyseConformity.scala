// Stand-in for the maker's data access library (analysis conformity): one analysis row as
// AnormIntegrationOverviewDao selects it (analyses_<code> joined to its operation and sample).
package fr.aquasys.daeau.quality.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.{JodaWrites, Json, OWrites, Writes}

case class AnalyseConformity(stationId: Double,
                             numAnalyse: Double,
                             numSample: Double,
                             sampleDate: Option[DateTime],
                             analysisDate: Option[DateTime],
                             result: Option[Double],
                             parameter: Option[String],
                             unit: Option[String],
                             remarkCode: Option[String],
                             localization: Option[String],
                             qualification: Option[String],
                             operationQualification: Option[Double],
                             method: Option[String],
                             fraction: Option[String],
                             support: Option[String],
                             quantificationLimit: Option[Double],
                             detectionLimit: Option[Double],
                             status: Option[String],
                             operationStatus: Option[Double],
                             laboratory: Option[Double])

object AnalyseConformity {
  // Dates are written as their epoch milliseconds
  implicit val dateTimeNumberWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites

  implicit val writes: OWrites[AnalyseConformity] = Json.writes[AnalyseConformity]

  val parser: RowParser[AnalyseConformity] = {
    get[Double]("codequalitometre") ~
      get[Double]("numanalyse") ~
      get[Double]("numprelevement") ~
      get[Option[DateTime]]("date") ~
      get[Option[DateTime]]("dateanalyse") ~
      get[Option[Double]]("resultat") ~
      get[Option[String]]("codeparametre") ~
      get[Option[String]]("codeunite") ~
      get[Option[String]]("coderemarque") ~
      get[Option[String]]("codelieu") ~
      get[Option[String]]("codequalification") ~
      get[Option[Double]]("qualification") ~
      get[Option[String]]("codemethode") ~
      get[Option[String]]("codefraction") ~
      get[Option[String]]("codesupport") ~
      get[Option[Double]]("limitequantification") ~
      get[Option[Double]]("limitedetection") ~
      get[Option[String]]("statutmesure") ~
      get[Option[Double]]("statut") ~
      get[Option[Double]]("codelabo") map {
      case stationId ~ numAnalyse ~ numSample ~ sampleDate ~ analysisDate ~ result ~ parameter ~ unit ~ remarkCode ~
        localization ~ qualification ~ operationQualification ~ method ~ fraction ~ support ~ quantificationLimit ~
        detectionLimit ~ status ~ operationStatus ~ laboratory =>
        AnalyseConformity(stationId, numAnalyse, numSample, sampleDate, analysisDate, result, parameter, unit,
          remarkCode, localization, qualification, operationQualification, method, fraction, support,
          quantificationLimit, detectionLimit, status, operationStatus, laboratory)
    }
  }
}
