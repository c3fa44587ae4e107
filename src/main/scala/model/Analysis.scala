/*
 * Carries one analysis of a station both as JSON and as a row of that station's analyses table.
 * The companion supplies a Jsonx Format, a Reads that pairs an analysis with its station code, a
 * builder for calculated analyses and a row parser whose columns follow the fields in order. Only
 * the analysis number, the sample number and the station are required; every other field defaults
 * to None.
 */
package model

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * One row of a station's analyses_<code> table: the analysis id, its sample and station, then the
 * fields of AnalysisInput with the same names and types.
 */
case class Analysis(id: Double,
                    sample: Double,
                    stationId: Double,
                    dateStart: Option[DateTime] = None,
                    hourStart: Option[DateTime] = None,
                    producerId: Option[Double] = None,
                    laboratoryId: Option[Double] = None,
                    accreditation: Option[String] = None,
                    measure: Option[Double] = None,
                    parameter: Option[String] = None,
                    unit: Option[String] = None,
                    remarkCode: Option[String] = None,
                    localization: Option[String] = None,
                    trouble: Option[String] = None,
                    qualification: Option[String] = None,
                    method: Option[String] = None,
                    fractionCode: Option[String] = None,
                    methodFraction: Option[String] = None,
                    support: Option[String] = None,
                    status: Option[String] = None,
                    commentAnalysis: Option[String] = None,
                    commentResult: Option[String] = None,
                    sampleNumber: Option[Int] = None,
                    uncertainty: Option[Double] = None,
                    solventCode: Option[String] = None,
                    resultRef: Option[Double] = None,
                    quantificationLimit: Option[Double] = None,
                    detectionLimit: Option[Double] = None,
                    saturationThreshold: Option[Double] = None,
                    volumeFilter: Option[Double] = None)

object Analysis {
  // More than 22 fields, so the format comes from Jsonx
  implicit val format: Format[Analysis] = Jsonx.formatCaseClass[Analysis]

  /**
   * Reads {"analysis": {...}, "stationCode": 12} into (analysis, 12.0), as insertRead does for
   * AnalysisInput.
   */
  val updateRead: Reads[(Analysis, Double)] = (
    (JsPath \ "analysis").read[Analysis] and
      (JsPath \ "stationCode").read[Double]
    ).tupled

  /**
   * A calculated analysis of a sample: the result for the parameter, with the given remark code and
   * qualification. Its id is 0 because insert numbers the rows itself.
   */
  def toAnalysis(sampleId: Double, qualitometerId: Double, result: Double, parameterCode: String,
                 remarkCode: String, qualification: String): Analysis =
    // For example, toAnalysis(4, 12, 0.5, "P1", "1", "Q") gives id 0, sample 4.0, station 12.0,
    // measure Some(0.5), parameter Some("P1"), remark code Some("1") and qualification Some("Q").
    // Every other field stays None, so the analysis has no date, unit or status.
    Analysis(0, sampleId, qualitometerId, measure = Some(result), parameter = Some(parameterCode),
      remarkCode = Some(remarkCode), qualification = Some(qualification))

  // Column names are those of AnormAnalysisDao.createTableIfNotPresent, in the order of the fields
  val parser: RowParser[Analysis] = {
    // numanalyse, numprelevement and codequalitometre are read as plain Double, so a null in any
    // of them makes the whole call to as fail instead of giving None.
    get[Double]("numanalyse") ~
      get[Double]("numprelevement") ~
      get[Double]("codequalitometre") ~
      get[Option[DateTime]]("dateanalyse") ~
      get[Option[DateTime]]("heureanalyse") ~
      get[Option[Double]]("codeproducteur") ~
      get[Option[Double]]("codelabo") ~
      get[Option[String]]("accreditation") ~
      get[Option[Double]]("resultat") ~
      get[Option[String]]("codeparametre") ~
      get[Option[String]]("codeunite") ~
      get[Option[String]]("coderemarque") ~
      get[Option[String]]("codelieu") ~
      get[Option[String]]("codedifficulte") ~
      get[Option[String]]("codequalification") ~
      get[Option[String]]("codemethode") ~
      get[Option[String]]("codefraction") ~
      get[Option[String]]("codemethodefraction") ~
      get[Option[String]]("codesupport") ~
      get[Option[String]]("statutmesure") ~
      get[Option[String]]("commentaireanalyse") ~
      get[Option[String]]("commentaireresultat") ~
      get[Option[Int]]("numechantillon") ~
      get[Option[Double]]("incertitudeanalytique") ~
      get[Option[String]]("codesolvant") ~
      get[Option[Double]]("resultatref") ~
      get[Option[Double]]("limitequantification") ~
      get[Option[Double]]("limitedetection") ~
      get[Option[Double]]("seuilsaturation") ~
      get[Option[Double]]("volumefiltre") map {
      // The 30 values bind by position, and several columns map to fields with other names:
      // codedifficulte to trouble, codequalification to qualification, codemethode to method,
      // statutmesure to status, codelieu to localization.
      case id ~ sample ~ stationId ~ dateStart ~ hourStart ~ producerId ~ laboratoryId ~ accreditation ~ measure ~
        parameter ~ unit ~ remarkCode ~ localization ~ trouble ~ qualification ~ method ~ fractionCode ~ methodFraction ~
        support ~ status ~ commentAnalysis ~ commentResult ~ sampleNumber ~ uncertainty ~ solventCode ~ resultRef ~
        quantificationLimit ~ detectionLimit ~ saturationThreshold ~ volumeFilter =>
        // Arguments are passed by position, so a column inserted in the chain must be added at the
        // same place here. Swapping two Option[String] values would still compile.
        Analysis(id, sample, stationId, dateStart, hourStart, producerId, laboratoryId, accreditation, measure,
          parameter, unit, remarkCode, localization, trouble, qualification, method, fractionCode, methodFraction,
          support, status, commentAnalysis, commentResult, sampleNumber, uncertainty, solventCode, resultRef,
          quantificationLimit, detectionLimit, saturationThreshold, volumeFilter)
    }
  }
}
