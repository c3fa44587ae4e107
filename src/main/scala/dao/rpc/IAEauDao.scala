package dao.rpc

import com.google.inject.ImplementedBy
import fr.aquasys.daeau.iaeau.IAEauCallUtil
import fr.aquasys.daeau.iaeau.model.{AquasysData, AquasysDataColumn, IAVal}
import fr.aquasys.daeau.quality.model.AnalyseConformity
import javax.inject.Inject
import model.{AnalyseResult, ConformityResult, OutlierResult}
import org.joda.time.DateTime
import play.api.libs.json.Json

/**
 * Conformity checks and outlier detection of analyses, computed by the IAEau models
 * CONFORMITY_SANDRE and OUTLIER.
 */
@ImplementedBy(classOf[IAEauDaoImpl])
trait IAEauDao {

  /**
   * @param stations the station codes, used as the code of the IAEau run
   * @return one result a checked analysis
   */
  def getConformityResult(user: String, analyses: Seq[AnalyseConformity], stations: String): Seq[ConformityResult]

  /**
   * @param analyses the analyses to check, of the station stationId
   * @param previousAnalyses the station's earlier analyses, the history the values are compared with
   * @param parameterCodes the parameters whose history is sent
   * @return one result a checked analysis with a sample date
   */
  def getOutlierResult(user: String, analyses: Seq[AnalyseConformity], previousAnalyses: Seq[AnalyseResult],
                       parameterCodes: Seq[String], stationId: Double, stationCode: String): Seq[OutlierResult]
}

class IAEauDaoImpl @Inject()(iaEauCallUtil: IAEauCallUtil) extends IAEauDao {

  private def columns(names: String*): Seq[AquasysDataColumn] =
    names.zipWithIndex.map { case (name, i) => AquasysDataColumn(i + 1, name, "text", i + 1) }

  private def text(value: Option[String]): IAVal = IAVal(None, value)

  private def call(model: String, inputs: Seq[AquasysData], code: String, user: String): Seq[Seq[IAVal]] =
    iaEauCallUtil.callIAEauSync(model, Json.obj("inputs" -> Json.toJson(inputs)), code, s"${model}_$code", user)
      .getOrElse(throw new Exception(s"Error while getting IAEau outputs of $model."))
      .flatMap(_.data)

  override def getConformityResult(user: String, analyses: Seq[AnalyseConformity], stations: String): Seq[ConformityResult] = {
    val rows = analyses.map(a => Seq(IAVal(Some(a.stationId)), IAVal(Some(a.numSample)), IAVal(Some(a.numAnalyse)),
      text(a.parameter), IAVal(a.result), text(a.unit), text(a.remarkCode), IAVal(a.quantificationLimit)))
    val input = AquasysData(1, None, columns("IdStation", "NumPrelevement", "NumAnalyse", "CdParametre", "RsAnalyse",
      "CdUniteMesure", "CdRemAnalyse", "LQAna"), Some("Data.csv"), rows)
    call("CONFORMITY_SANDRE", Seq(input), stations, user).map(ConformityResult.toResult)
  }

  override def getOutlierResult(user: String, analyses: Seq[AnalyseConformity], previousAnalyses: Seq[AnalyseResult],
                                parameterCodes: Seq[String], stationId: Double, stationCode: String): Seq[OutlierResult] = {
    val outlierColumns = columns("Date", "CdParametre", "RsAnalyse")
    val history = previousAnalyses.filter(a => parameterCodes.contains(a.parameter))
      .map(a => Seq(IAVal(Some(a.date.getMillis.toDouble)), text(Some(a.parameter)), IAVal(a.result)))
    val values = analyses.filter(a => a.sampleDate.isDefined && a.parameter.isDefined)
      .map(a => Seq(IAVal(Some(a.sampleDate.get.getMillis.toDouble)), text(a.parameter), IAVal(a.result)))
    val inputs = Seq(AquasysData(1, None, outlierColumns, Some("History.csv"), history),
      AquasysData(2, None, outlierColumns, Some("Data.csv"), values))
    call("OUTLIER", inputs, stationCode, user).map(row =>
      OutlierResult.toResult(stationId, new DateTime(row.head.number.get.toLong), row(1).text.get, row(2)))
  }
}
