/*
 * Answers JSON messages about selections and their parameters with JSON strings, using the
 * injected SelectionDao. Each method validates the message with a specific Reads. On failure it
 * logs the problem and returns an error object with code 400; on success it calls the DAO and
 * serializes the result. Update batches are checked for unknown data types or update types before
 * the DAO is called.
 */
package controllers

import javax.inject.{Inject, Singleton}

import dao.itf.SelectionDao
import domain.input.SelectionUpdateInput
import fr.aquasys.rabbitmq.util.LogUtil
import model.{Selection, SelectionParameter}
import play.api.libs.json.{JsError, JsValue, Json}
import utils.{ErrorUtil, QualityConstants}

@Singleton
class SelectionController  @Inject()(implicit selectionDao : SelectionDao, logUtil : LogUtil) {

  def getSelections(message: JsValue): String = {
    // A present number limits the query to that selection type; an absent one returns every
    // selection.
    message.validate[Option[Double]](Selection.typeRead).fold(
      error => {
        logUtil.error("Can't get selection with type :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      typeList => {
        Json.toJson(typeList match {
          case Some(list) => selectionDao.get(list)
          case None => selectionDao.getAll()
        }).toString()
      }
    )
  }

  def getSelectionParameter(message: JsValue): String = {
    message.validate[String](SelectionParameter.codeRead).fold(
      error => {
        logUtil.error("Can't get parameter in selection :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      code => {
        val selectionParameters = selectionDao.getSelectionParameters(code)
        Json.toJson(selectionParameters).toString()
      }
    )
  }

  def updateSelections(message: JsValue): String = {
    message.validate[Seq[SelectionUpdateInput]](SelectionUpdateInput.inputReads).fold(
      error => ErrorUtil.getJsonError(logUtil, "Can't validate selection updates from json input", 400),
      input => {
        // Inputs are split by dataType, and each entry is expected to carry the sub-input matching
        // its type.
        val selectionInputs = input.filter(i => i.dataType == QualityConstants.SELECTION)
                                    .map(i => i.selectionInput.get)
        val selectionParameterInput = input.filter(i => i.dataType == QualityConstants.SELECTION_PARAMETER)
                                            .map(i => i.selectionParameterInput.get)
        // Selections accept UPDATE, INSERT or DELETE, but parameters accept only INSERT or DELETE.
        // For example, one parameter entry with UPDATE gives selectionParameterError = 1.
        val dataTypeError = input.count(i => i.dataType != QualityConstants.SELECTION &&
                                              i.dataType != QualityConstants.SELECTION_PARAMETER)
        val selectionError = selectionInputs.count(i => i.updateType != QualityConstants.UPDATE &&
                                                        i.updateType != QualityConstants.INSERT &&
                                                        i.updateType != QualityConstants.DELETE)
        val selectionParameterError = selectionParameterInput.count(i => i.updateType != QualityConstants.INSERT &&
                                                                         i.updateType != QualityConstants.DELETE)

        // A single bad entry rejects the whole batch, so the DAO is not called at all.
        if (dataTypeError > 0 || selectionError > 0 || selectionParameterError > 0)
          ErrorUtil.getJsonError(logUtil, "Can't validate selection dataType or updateType from json input", 400)
        else
          // The DAO receives the full original input list, not the split lists, and its result is
          // returned under "update".
          Json.obj("update" -> selectionDao.updateSelections(input)).toString

      }
    )
  }

}
