/*
 * Reads and writes selection headers (analyses_parametres_selections_titre) and their numbered
 * parameter rows (analyses_parametres_selections) through Anorm against the injected Play
 * Database. The read methods open their own connection. getSelectionParameters merges a
 * selection's own parameters with those of its direct child selections. The write entry points
 * updateSelections and setSelectionParameters each open one transaction and pass its implicit
 * Connection to the single-row helpers, which cannot run without a caller-supplied Connection.
 * Each write returns the number of affected rows, summed across its statements.
 */
package dao

import dao.itf.SelectionDao
import domain.input.{SelectionInput, SelectionParameterInput, SelectionUpdateInput}
import domain.output.SelectionParameterOutput
import javax.inject.Inject
import model.{Selection, SelectionParameter}
import play.api.db.Database
import utils.QualityConstants._

class AnormSelectionDao @Inject()(implicit db: Database) extends SelectionDao {

  import java.sql.Connection

  import anorm.SqlParser.scalar
  import anorm._

  override def getAll(): Seq[Selection] =
    db.withConnection { implicit c =>
      SQL"select * from analyses_parametres_selections_titre".as(Selection.parser.*)
    }

  /**
   * Matches selections whose typeliste equals the given Double exactly.
   */
  override def get(typeList: Double): Seq[Selection] =
    db.withConnection { implicit c =>
      SQL"select * from analyses_parametres_selections_titre where typeliste=$typeList".as(Selection.parser.*)
    }

  /**
   * Parent rows are labelled with the requested code. Child rows are labelled with that same code,
   * plus the child's own code as the extra Some argument. Only one level of children is read, so
   * grandchildren's parameters are not included.
   */
  override def getSelectionParameters(code: String): Seq[SelectionParameterOutput] =
    db.withTransaction { implicit c =>
      val parentParameters =
        SQL"select * from analyses_parametres_selections where code=$code"
          .as(SelectionParameter.parser.*)
          .map(s => SelectionParameterOutput.toSelectionParameterOutput(s, s.code))
      val childSelections =
        SQL"select * from analyses_parametres_selections_titre where codeparent=$code".as(Selection.parser.*)
      val childParameters = childSelections.flatMap { child =>
        SQL"select * from analyses_parametres_selections where code=${child.code}"
          .as(SelectionParameter.parser.*)
          .map(SelectionParameterOutput.toSelectionParameterOutput(_, code, Some(child.code)))
      }

      parentParameters ++ childParameters
    }

  /**
   * Each input is dispatched first on dataType and then on updateType, and any unmatched
   * combination counts 0 rows. The matching optional input must be present, because .get throws
   * otherwise and the transaction is rolled back. For example, one selection INSERT (1 row) plus
   * one parameter DELETE (1 row) returns 2.
   */
  override def updateSelections(input: Seq[SelectionUpdateInput]) =
    db.withTransaction { implicit c =>
      input.map(dataInput => {
        // Starts at 0 so that the fall-through dataType case adds nothing to the sum.
        var updatedRows = 0
        dataInput.dataType match {
          case SELECTION =>
            val selectionInput = dataInput.selectionInput.get
            updatedRows = selectionInput.updateType match {
              case UPDATE => updateSelection(selectionInput)
              case DELETE => deleteSelection(selectionInput)
              case INSERT => insertSelection(selectionInput)
              case _      => 0
            }
          case SELECTION_PARAMETER =>
            val selectionParameterInput = dataInput.selectionParameterInput.get
            updatedRows = selectionParameterInput.updateType match {
              case INSERT => insertSelectionParameter(selectionParameterInput)
              case DELETE => deleteSelectionParameter(selectionParameterInput)
              case _      => 0
            }

          case _ =>
        }
        updatedRows
      }).sum
    }

  /**
   * Only the rows for the first parameter's code are deleted, so all inputs are expected to share
   * that code. Rows are renumbered from 1 in list order, so three inputs get num 1, 2 and 3. Empty
   * input returns 0 without touching the table. The returned sum counts inserted rows only, not
   * deleted ones.
   */
  def setSelectionParameters(parameters: Seq[SelectionParameterInput]) =
    db.withTransaction { implicit c =>
      if (parameters.isEmpty) 0
      else {
        // Delete previous values
        SQL"DELETE FROM analyses_parametres_selections WHERE code = ${parameters.head.code}".executeUpdate()

        // Insert new ones
        parameters.zipWithIndex.map {
          case (p, idx) =>
            SQL"""
                     INSERT INTO analyses_parametres_selections(code, num, codeparametre, codeunite, typeliste)
                  values (
                  ${p.code},
                  ${idx + 1},
                  ${p.parameterCode},
                  ${p.unitCode},
                  ${p.listType.getOrElse[Double](0)}
                )
                """.executeUpdate()
        }.sum
      }
    }

  /**
   * The new row is appended after the highest existing num. Existing nums 1 to 4 give 5, and no
   * rows give 0 + 1 = 1.
   */
  def insertSelectionParameter(selectionParameter: SelectionParameterInput)(implicit c: Connection) = {
    // max(num) is NULL when the selection has no parameters yet
    val number = SQL"SELECT max(num) FROM analyses_parametres_selections where code = ${selectionParameter.code}"
      .as(scalar[Option[Int]].singleOpt)
      .flatten
      .getOrElse(0)

    SQL"""INSERT INTO analyses_parametres_selections(code, num, codeparametre, codeunite, typeliste)
                  values (
          ${selectionParameter.code},
          ${number + 1},
          ${selectionParameter.parameterCode},
          ${selectionParameter.unitCode},
          ${selectionParameter.listType.getOrElse[Double](0)}
          )
            """.executeUpdate()
  }

  /**
   * Removes one row by code and num. The remaining rows keep their nums, so gaps can appear.
   */
  def deleteSelectionParameter(selectionParameter: SelectionParameterInput)(implicit c: Connection) =
    SQL"DELETE FROM analyses_parametres_selections where code = ${selectionParameter.code} and num=${selectionParameter.num}"
      .executeUpdate()

  /**
   * A missing name falls back to the code, and a missing listType to 0. Returns the number of rows
   * matched by code, which is 0 for an unknown code.
   */
  def updateSelection(selection: SelectionInput)(implicit c: Connection) =
    SQL"""update analyses_parametres_selections_titre set
                nom = ${selection.name.getOrElse(selection.code).toString},
                typeliste = ${selection.listType.getOrElse[Double](0)},
                codeparent = ${selection.parentCode},
                defaut = ${selection.default}
                where code=${selection.code}
          """.executeUpdate()

  def insertSelection(selection: SelectionInput)(implicit c: Connection) =
    SQL"""INSERT INTO analyses_parametres_selections_titre(code, nom, typeliste, codeparent, defaut)
                  values (
          ${selection.code},
          ${selection.name.getOrElse(selection.code).toString},
          ${selection.listType.getOrElse[Double](0)},
          ${selection.parentCode},
          ${selection.default}
          )
            """.executeUpdate()

  /**
   * Child selections are detached first by clearing their codeparent, so they remain as top-level
   * selections. The returned count covers only the deleted parameter and header rows, not the
   * detached children.
   */
  def deleteSelection(selection: SelectionInput)(implicit c: Connection) = {
    SQL"update analyses_parametres_selections_titre set codeparent = NULL where codeparent = ${selection.code}"
      .executeUpdate()
    SQL"DELETE FROM analyses_parametres_selections where code = ${selection.code}".executeUpdate() +
      SQL"DELETE FROM analyses_parametres_selections_titre where code = ${selection.code}".executeUpdate()
  }
}
