package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormSelectionDao
import domain.input.{SelectionParameterInput, SelectionUpdateInput}
import domain.output.SelectionParameterOutput

import model.Selection

/**
 * Guice binds this trait to AnormSelectionDao by default. In setSelectionParameters, each input's
 * boolean chooses insert or delete. The returned count adds both kinds together, so it does not
 * say how many were added.
 */
@ImplementedBy(classOf[AnormSelectionDao])
trait SelectionDao {
  /**
    * @return all selections
    */
  def getAll(): Seq[Selection]

  /**
    * Get all selections for a given sandre_list
    *
    * @param typeList the selection type
    * @return all selections found
    */
  def get(typeList: Double): Seq[Selection]

  /**
    * Get all parameters (selected or not), for a specific selection
    * @param code selection's code
    * @return the selections parameters found
    */
  def getSelectionParameters(code: String): Seq[SelectionParameterOutput]

  /**
    * Update a list of selections
    * @param input selections with updated list_code
    * @return the number of updated selections
    */
  def updateSelections(input: Seq[SelectionUpdateInput]): Int

  /**
    * Set the selection's parameters
    *
    * @param parameters the parameters to insert (boolean to add or remove it)
    * @return the number of insert/delete
    */
  def setSelectionParameters(parameters: Seq[SelectionParameterInput]): Int
}
