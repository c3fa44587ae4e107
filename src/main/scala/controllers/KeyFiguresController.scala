/*
 * Gathers five summary counts from keyFigureDao, wraps each with a label in a KeyFigure, and
 * returns them as a JSON array string in a fixed order: analysis, operations, parameters,
 * counting, campaigns. Each DAO call runs on every request, and nothing is cached between calls.
 */
package controllers

import javax.inject.Inject

import dao.itf.{KeyFigureDao, OperationDao}
import model.KeyFigure
import play.api.libs.json._

class KeyFiguresController @Inject()(implicit keyFigureDao: KeyFigureDao, operationDao: OperationDao) {

  def getKeyFigures(message: JsValue): String = {
    val tables = keyFigureDao.getTables()
    // Analysis counts are summed per table; counts of 3 and 5 give 8, and an empty table list
    // gives 0.
    val analysis = tables.map(table => keyFigureDao.getAnalysisCount(table)).sum
    val keyFigureAnalysis = new KeyFigure(analysis.toString, "analysis")

    val operations = keyFigureDao.getOperationCount()
    val keyFigureOperations = new KeyFigure(operations.toString, "operations")

    // Parameters from all tables are merged and deduplicated before counting, so one parameter
    // found in two tables counts once.
    val parameters = tables.flatMap(table => {
      keyFigureDao.getParameters(table)
    }).distinct.size
    val keyFigureParameters = new KeyFigure(parameters.toString, "parameters")

    val denombrements = keyFigureDao.getDenombrement()
    val keyFigureDenombrement = new KeyFigure(denombrements.toString, "counting")
    val campaigns = keyFigureDao.getCountCampaign()
    val keyFigureCampaign = new KeyFigure(campaigns.toString, "campaigns")

    val result = Seq(
      keyFigureAnalysis,
      keyFigureOperations,
      keyFigureParameters,
      keyFigureDenombrement,
      keyFigureCampaign
    )
    Json.toJson(result).toString
  }
}
