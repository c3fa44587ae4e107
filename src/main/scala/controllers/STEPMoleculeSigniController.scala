/*
 * Flags significant molecules for a treatment station (STEP) and records them as parameters of a
 * selection. calculateStepMoleculeSigni reads a JSON request, follows the station's link to a
 * quality station and loads its analyses within the optional date range. Each analysis becomes an
 * eleven-column row. The rows are sent to the IAEau service, and the rows it marks "OUI" become
 * selection parameter inserts. Every outcome is returned as a JSON string; missing data yields a
 * 400 or 404 error body, while a failed IAEau call or a missing output table throws.
 */
package controllers

import javax.inject.Inject

import dao.itf.SelectionDao
import domain.input.SelectionParameterInput
import fr.aquasys.daeau.iaeau.IAEauCallUtil
import fr.aquasys.daeau.iaeau.model.{AquasysData, AquasysDataColumn, IAVal}
import fr.aquasys.daeau.quality.domain.input.SearchAnalysisInput
import fr.aquasys.daeau.quality.itf.{AnalysisDao, QualitometerDao}
import fr.aquasys.daeau.station.links.stationlink.StationLinkDao
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import utils.QualityConstants
import fr.aquasys.utils.StationTypeUtil._

import scala.util.Try

class STEPMoleculeSigniController @Inject()(implicit logUtil: LogUtil,
                                            stationLinkDao: StationLinkDao,
                                            qualitometerDao: QualitometerDao,
                                            analysisDao: AnalysisDao,
                                            iaEauCallUtil: IAEauCallUtil,
                                            selectionDao: SelectionDao) {

  /**
   * A missing id makes get throw inside Try, so the caller gets an Exception naming the id.
   */
  def getAquasysData(data: Seq[AquasysData], id: Int): AquasysData = {
    Try(data.find(_.id == id).get).toOption.getOrElse(throw new Exception(s"Aquasys data not found with id : $id"))
  }

  /**
   * Matches the first entry whose name contains file as a substring, so "Synthèse_A3.csv" also
   * matches longer names that include it.
   */
  def getAquasysData(data: Seq[AquasysData], file: String): AquasysData = {
    Try(data.find(_.name.exists(_.contains(file)))).toOption.flatten.getOrElse(throw new Exception(s"Aquasys data not found with name : $file"))
  }

  /**
   * Returns None instead of throwing when no entry has the id.
   */
  def getAquasysDataOption(data: Seq[AquasysData], id: Int): Option[AquasysData] = {
    Try(data.find(_.id == id).get).toOption
  }

  def getAquasysDataOption(data: Seq[AquasysData], file: String): Option[AquasysData] = {
    Try(data.find(_.name.exists(_.contains(file))).get).toOption
  }

  /**
   * Eleven column definitions with ids and column numbers 1 to 11, in the same order as the cells
   * built for each analysis row below.
   */
  val jsonColumns: String = "[{\"column\":1,\"name\":\"ns1:LocGlobalePointMesure\",\"dataFormat\":\"text\",\"id\":1},{\"column\":2,\"name\":\"ns1:RsAnalyse\",\"dataFormat\":\"number\",\"id\":2},{\"column\":3,\"name\":\"ns1:CdRemAnalyse\",\"dataFormat\":\"integer\",\"id\":3},{\"column\":4,\"name\":\"ns1:CdFractionAnalysee\",\"dataFormat\":\"integer\",\"id\":4},{\"column\":5,\"name\":\"ns1:CdMethode\",\"dataFormat\":\"integer\",\"id\":5},{\"column\":6,\"name\":\"ns1:CdParametre\",\"dataFormat\":\"integer\",\"id\":6},{\"column\":7,\"name\":\"ns1:CdUniteMesure\",\"dataFormat\":\"integer\",\"id\":7},{\"column\":8,\"name\":\"ns1:LQAna\",\"dataFormat\":\"number\",\"id\":8},{\"column\":9,\"name\":\"ns1:AccreAna\",\"dataFormat\":\"integer\",\"id\":9},{\"column\":10,\"name\":\"ns1:IncertAna\",\"dataFormat\":\"number\",\"id\":10},{\"column\":11,\"name\":\"RefEchantillonLabo\",\"dataFormat\":\"text\",\"id\":11}]"

  /**
   * codeSTEP, selectionCode and user are required, while a missing or null startDate or endDate
   * reads as None.
   */
  val moleculeSigniInput : Reads[(String, Option[DateTime], Option[DateTime], String, String)] = (
    (JsPath \ "codeSTEP").read[String] and
      (JsPath \ "startDate").readNullable[DateTime] and
      (JsPath \ "endDate").readNullable[DateTime] and
      (JsPath \ "selectionCode").read[String] and
      (JsPath \ "user").read[String]).tupled

  def calculateStepMoleculeSigni(message: JsValue): String = {
    // Any failed field gives the same 400 message, even when the STEP code itself was read.
    message.validate[(String, Option[DateTime], Option[DateTime], String, String)](moleculeSigniInput).fold(
      _ => ErrorUtil.jsonError("Can't read STEP code on input", 400),
      input => {
        val (codeSTEP, startDate, endDate, selectionCode, user) = input
        // The STEP is looked up as an installation, and only the first link whose linked type maps
        // to QUALITY is used.
        stationLinkDao.get(codeSTEP, StationTypeCode(INSTALLATION)).find(link => StationType(link.stationLinkedType.toString) == QUALITY) match {
          case None => ErrorUtil.jsonError("Can't find qualitometer linked to this STEP", 404)
          case Some(qualitoLink) =>
            // head throws if no quality station comes back for the linked id.
            val qualito = qualitometerDao.getAllLight(Seq(qualitoLink.stationLinkedId)).head
            val searchInput = SearchAnalysisInput(startDate = startDate, endDate = endDate, user = user, qualitometerIds = Seq(qualito.id.toInt))
            val searchResults = analysisDao.searchAnalysis(searchInput, Seq(qualito))
            if (searchResults.isEmpty) {
              ErrorUtil.jsonError("Can't find analysis for linked qualitometer", 404)
            } else {
              // The constant is reparsed on each call, and get throws if it does not fit
              // AquasysDataColumn.
              val columns: Seq[AquasysDataColumn] = Json.parse(jsonColumns).validate[Seq[AquasysDataColumn]].get
              val outputs = searchResults.map(a => Seq(new IAVal(a.localization.getOrElse("")), IAVal(a.result), IAVal(a.remarkCode.filter(_ != "").map(_.toDouble)), IAVal(a.fraction.filter(_ != "").map(_.toDouble)),
                IAVal(a.method.filter(_ != "").map(_.toDouble)), IAVal(a.parameter.filter(_ != "").map(_.toDouble)), IAVal(a.unit.filter(_ != "").map(_.toDouble)), IAVal(a.quantitationLimit), IAVal(a.accreditation.filter(_ != "").map(_.toDouble)),
                IAVal(a.uncertainty), new IAVal(a.idSample.toString)))
              val inputIAEau = AquasysData(1, None, columns, Some("Data.csv"), data = outputs)
              // Sends the single dataset built above, overriding input node 2 and taking outputs 2
              // and 4.
              val input = Json.obj("overrideInputNodes" -> Json.toJson(Seq(2)), "outputsToTake" -> Json.toJson(Seq(2, 4)), "inputs" -> Json.toJson(Seq(inputIAEau)))
              // A None result aborts with an exception instead of a JSON error.
              val results: Seq[AquasysData] = iaEauCallUtil.callIAEauSync("IDENT_MOL_SIGNI", input, codeSTEP, s"STEP_calcul_$codeSTEP", user).getOrElse(throw new Exception("Error while getting IAEau outputs."))
              // Keeps rows whose cell 20 text contains "OUI" and takes cell 1 as the parameter
              // code, truncated to an integer string, so 1340.0 becomes "1340".
              val selectionParameters = getAquasysData(results, "Synthèse_A3.csv").data
                .filter(_ (20).text.contains("OUI"))
                .map(d => SelectionParameterInput(selectionCode, None, d(1).value.map(_.toInt.toString), None, None, QualityConstants.INSERT))
              // Returns 404 when no row is flagged, so the selection is left unchanged.
              if (selectionParameters.isEmpty) {
                ErrorUtil.jsonError("No significant molecule found", 404)
              } else {
                Json.obj("update" -> selectionDao.setSelectionParameters(selectionParameters)).toString()
              }
            }
        }
      }
    )
  }
}
