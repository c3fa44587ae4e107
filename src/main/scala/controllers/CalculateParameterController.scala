/*
 * Derives computed parameter analyses for one station from the analyses already stored, and
 * inserts the ones not yet present. calculateOperationParameters parses the message, then loads
 * the station, the computed parameter definitions and the operations. For each sample it fetches
 * the analyses, drops excluded qualifications and groups the rest by computed parameter. It
 * computes one value per group, then inserts only analyses that don't already exist and returns
 * both counts as JSON. A message that fails validation only logs and returns {"error":400}.
 */
package controllers

import java.text.DecimalFormat
import javax.inject.Inject

import dao.itf.{AnalysisDao, OperationDao, SampleDao}
import dao.rpc.ParameterDao
import domain.Parameter
import fr.aquasys.daeau.quality.itf.QualitometerDao
import fr.aquasys.rabbitmq.util.LogUtil
import model.{Analysis, OperationSieau, Sample}
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, JsValue, Json, _}

import scala.collection.mutable.ListBuffer

class CalculateParameterController @Inject() (
  implicit qualitometerDao: QualitometerDao,
  operationDao: OperationDao,
  analysisDao: AnalysisDao,
  sampleDao: SampleDao,
  parameterDao: ParameterDao,
  logUtil: LogUtil) {

  /**
   * The station id is read as a Double and later truncated with toInt. Operation ids stay strings
   * until getOperations converts them.
   */
  val operationsRead: Reads[(Double, Option[Seq[String]])] = (
    (JsPath \ "id").read[Double] and
      (JsPath \ "idOperations").readNullable[Seq[String]]
    ).tupled
  val formatter = new DecimalFormat("###.####")
  val excludeQualification = Seq("2", "3")

  def calculateOperationParameters(message: JsValue): String = {
    // The station lookup uses .get, so an unknown station id throws NoSuchElementException instead
    // of producing a JSON error.
    message.validate[(Double, Option[Seq[String]])](operationsRead).fold(
      errors => {
        logUtil.error("Error validate Json to calculate parameters for station operations :\n" +
          JsError.toJson(errors).toString())
        Json.obj("error" -> 400).toString()
      },
      read => {
        val idStation = read._1
        val qualitometer = qualitometerDao.get(idStation.toInt).get
        val calculateParameters = getCalculateParameters()
        val operations = getOperations(qualitometer.id, read._2)
        val analysisToIntegrate = operations.flatMap{operation =>
          val samples = sampleDao.findByOperation(qualitometer.id, operation.id.get).toSeq
          samples.flatMap{sample =>
            val analysis = analysisDao.getByStation(qualitometer.code, sample.id)
            val analysisFilter = getFilterQualification(analysis)
            val analysisParameterSelected = getFilterAnalysisWithCalculateParameter(calculateParameters, analysisFilter)
            createAnalysisIntegrate(analysisParameterSelected, sample, operation)
          }
        }
        // The returned pair is (already existing count, inserted count), read in that order below.
        val updateOrInsert = integrationOrUpdateAnalysis(qualitometer.code, analysisToIntegrate)
        Json.obj("alreadyExist" -> updateOrInsert._1,
          "insert" -> updateOrInsert._2
        ).toString()
      }
    )
  }

  /**
   * With explicit ids, each id must parse as an Int and match an operation of this station;
   * otherwise the pattern val throws MatchError. Without ids, all of the station's operations are
   * used.
   */
  def getOperations(idStation: Double, idOperation: Option[Seq[String]]): Seq[OperationSieau] = {
    idOperation match {
      case Some(ids) => ids.map(id => {
        val Some(operation) = operationDao.find(id.toInt, idStation)
        operation
      })
      case None => operationDao.find(idStation)
    }
  }

  def getCalculateParameters(): Map[String, Seq[String]] = {
    val parameters = parameterDao.getCalculateParameters()
    getParametersCalculate(parameters)
  }

  /**
   * Only parameters with a non-empty computedParameterCode are kept, so splitOption never receives
   * None. For example, "1301;1302" maps to Seq("1301","1302"). If a code appears twice, toMap
   * keeps the last entry.
   */
  def getParametersCalculate(parameters: Seq[Parameter]): Map[String, Seq[String]] = {
    val filterParameters = parameters.filter(_.computedParameterCode.getOrElse("").nonEmpty)
    filterParameters.map(param => param.code -> splitOption(param.computedParameterCode)).toMap
  }

  def splitOption(stringToSplit: Option[String]): Seq[String] = stringToSplit match {
    case Some(stringParam) => stringParam.split(";").toSeq
  }

  // Keeps analyses whose qualification is not in excludeQualification
  def getFilterQualification(analysis: Seq[Analysis]): Seq[Analysis] = {
    analysis.filter(ana => ana.qualification match {
      case Some(qualification) => !excludeQualification.contains(qualification)
      case None => true
    })
  }

  /**
   * Every computed parameter gets an entry, possibly with an empty Seq. One analysis can land in
   * several entries if several definitions list its parameter.
   */
  def getFilterAnalysisWithCalculateParameter(parameters: Map[String, Seq[String]], analysis: Seq[Analysis]):
  Map[String, Seq[Analysis]] = {
    parameters.map(param => {
      val analysisSelected = analysis.filter(ana => ana.parameter match {
        case Some(parameter) => param._2.contains(parameter)
        case None => false
      })
      param._1 -> analysisSelected
    })
  }

  /**
   * Groups with no analyses produce nothing. Parameter 5907 is computed specially and skipped when
   * its inputs are incomplete (NaN). Every other parameter is the sum of its inputs.
   */
  def createAnalysisIntegrate(analysisParameterSelected: Map[String, Seq[Analysis]], sample: Sample,
                              operation: OperationSieau): Seq[Analysis] = {
    var listOfAnalysis = new ListBuffer[Analysis]()
    analysisParameterSelected.filter(_._2.nonEmpty).foreach(anaPara => {
      if (anaPara._1 == "5907") {
        var result = Double.NaN
        // Only pH analyses (1302, in situ and E): the class of their difference.
        val onlyPH = anaPara._2.forall(_.parameter.contains("1302"))
        if (onlyPH){
          logUtil.info("Calculating 5907 with pH for operation " + operation.id)
          result = calculateCalcoCarboniqueWithPH(anaPara._2)
        } else {
          logUtil.info("Calculating 5907 with temperature, ph, TAC, Calcium, Résidu Sec for operation " + operation.id)
          result = calculateCalcoCarbonique(anaPara._2)
        }
        if(!result.isNaN){
          // calculateCalcoCarbonique already gives the class; only the pH difference is classed here.
          val sandreValue = if (onlyPH) new CalcoCarboniqueHelper().getSandreValue(result).toDouble else result
          listOfAnalysis += createAnalysis(anaPara._1, sandreValue, sample, operation)
        }
      } else {
        listOfAnalysis += createAnalysis(anaPara._1, sumValue(anaPara._2), sample, operation)
      }
    })
    listOfAnalysis.toSeq
  }

  /**
   * If several analyses share a localization, the last one wins. For example, E 7.4 and in situ
   * 7.1 give about 0.3. If either value is missing the result is NaN.
   */
  def calculateCalcoCarboniqueWithPH(analysis: Seq[Analysis]): Double = {
    var phE = Double.NaN
    var phinSitu = Double.NaN
    // An analysis without a measure is skipped. Every other one must have a localization, or the
    // match throws MatchError. Localization "1" is in situ, anything else is E.
    analysis.foreach(ana => ana.measure match {
      case Some(r) => ana.localization match {
        case Some(l) => l match {
          case "1" => phinSitu = r //insitu
          case _ => phE = r //E
        }
      }
      case None =>
    })
    if (!phE.isNaN && !phinSitu.isNaN){
      phE - phinSitu
    } else Double.NaN
  }

  def calculateCalcoCarbonique(analysis: Seq[Analysis]): Double = {
    var temperature = Double.NaN
    var ph = Double.NaN
    var tac = Double.NaN
    var calcium = Double.NaN
    var residuSec = Double.NaN
    // An analysis without a measure is skipped. Parameter is always Some here because analyses
    // without one were filtered out.
    analysis.foreach(ana => ana.measure match {
      case Some(r) => ana.parameter match {
        case Some(l) => l match {
          case "1301" => temperature = r
          case "1302" => ph = r
          case "1347" => tac = r
          case "1374" => calcium = r
          case "5541" => residuSec = r
          case _ =>
        }
      }
      case None =>
    })
    // Maps the helper's result to a class: -0.35 gives 0, -0.25 gives 1, 0.2 gives 2, 0.3 gives 3,
    // and 0.31 gives 4.
    if (!temperature.isNaN && !ph.isNaN && !tac.isNaN && !calcium.isNaN && !residuSec.isNaN){
      val result = new CalcoCarboniqueHelper().calculate(temperature, ph, tac, calcium, residuSec)
      if (result < -0.3) 0.0 //0
      else if (result >= -0.3 && result < -0.2) 1.0 // 1
      else if (result >= -0.2 && result <= 0.2) 2.0 // 2
      else if (result > 0.2 && result <= 0.3) 3.0 // 3
      else 4.0 //4
    } else Double.NaN
  }

  /**
   * A missing measure counts as 0. The sum is rounded to four decimals through the formatter, and
   * commas are replaced so that locales with a comma decimal separator still parse. For example,
   * 4.0 with remark "10" becomes 2.0, plus 1.23456 gives 3.2346.
   */
  def sumValue(analysis: Seq[Analysis]): Double = {
    formatter.format(analysis.map(ana => ana.measure match {
      case Some(result) => getValue(ana, result)
      case None => 0
    }).sum).replace(",", ".").toDouble
  }

  /**
   * Remark code "10" halves the measure, so 0.8 becomes 0.4. Any other remark keeps it unchanged.
   */
  def getValue(analysis: Analysis, result: Double): Double = analysis.remarkCode match {
    case Some(remarkCode) => if (remarkCode.equals("10")) result / 2 else result
    case None => result
  }

  /**
   * Requires the operation to have a qualitometer, since .get throws otherwise.
   */
  def createAnalysis(parameterCode: String, result: Double, sample: Sample, operation: OperationSieau): Analysis = {
    Analysis.toAnalysis(
      sample.id,
      operation.qualitometer.get,
      result,
      parameterCode,
      "1",
      "1"
    )
  }

  /**
   * Each analysis is looked up by sample, parameter and station. A match is only counted and left
   * unchanged; otherwise the analysis is inserted on its own. For example, three analyses with one
   * existing give (1, 2).
   */
  def integrationOrUpdateAnalysis(stationBss: String, analysis: Seq[Analysis]): (Int, Int) = {
    analysis.foldLeft((0, 0))((result, analyse) => {
      analysisDao.getAnalysis(analyse.sample, analyse.parameter.get, stationBss) match {
        case Some(_) => (result._1 + 1, result._2)
        case None => {
          analysisDao.insert(stationBss, Seq(analyse))
          (result._1, result._2 + 1)
        }
      }
    })
  }

}
