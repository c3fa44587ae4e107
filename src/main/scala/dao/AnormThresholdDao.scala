/*
 * Reads and writes threshold title rows in analyses_seuils_titres and their parameter rows in
 * analyses_seuils through Anorm SQL on an injected Play Database. Each read and single-row update
 * opens its own connection with withConnection. The batch method updateThresholds opens one
 * transaction and hands its connection implicitly to the insert, update and delete helpers, which
 * need a caller-supplied Connection. Most queries filter on the type column twice, matching either
 * the value from ThresholdUtil.getThresholdType or the value from getThresholdTypeChar, so rows
 * stored in either form are found. Inserts write only the getThresholdType form.
 */
package dao

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.itf.ThresholdDao
import domain.input.{ParameterThresholdInput, ThresholdInput, ThresholdUpdateInput}
import model.{ParameterThreshold, Threshold}
import org.joda.time.DateTime
import play.api.db.Database
import utils.{QualityConstants, ThresholdUtil}

/**
 * The Database is implicit and injected, and the public read methods use it directly. The helper
 * methods further down take no Database and run only on the Connection their caller passes in.
 */
class AnormThresholdDao @Inject()(implicit db: Database) extends ThresholdDao {

	/**
	 * Get All thresholds
	 * @return a sequence of thresholds
	 */
	override def getAll(): Seq[Threshold] = db.withConnection {
		implicit connection =>
			// Only this method maps rows through Threshold.toThresholdWithCorrectType; get and
			// getByParent return the parsed rows unchanged.
			SQL"""select * from analyses_seuils_titres""".as(Threshold.parser.*).map { th => {
				Threshold.toThresholdWithCorrectType(th)
			}
			}
	}

	/**
	 * Get a threshold with the given code or None if it does not exist
	 * @param id
	 * @param thresholdType
	 * @return threshold
	 */
	override def get(id: Integer, thresholdType: Option[String] = None): Option[Threshold] = db.withConnection {
		implicit connection => {
			// singleOpt yields None when no row matches the code and type. It fails the query if
			// more than one row matches, for example when the same code exists under both type
			// forms.
			SQL"""select * from analyses_seuils_titres where code = $id and (champ=${ThresholdUtil.getThresholdType(thresholdType)} or champ=${ThresholdUtil.getThresholdTypeChar(thresholdType)})""".as(Threshold.parser.singleOpt)
		}
	}

	/**
	 * Get all thresholds with given parent code
	 * @param id
	 * @param thresholdType
	 * @return a sequence of thresholds
	 */
	override def getByParent(id: String, thresholdType: Option[String] = None): Seq[Threshold] = db.withConnection {
		implicit connection => {
			// codereference is bound from a String here, matching how deleteThreshold compares it
			// with code.toString.
			SQL"""select * from analyses_seuils_titres where codereference = $id and (champ=${ThresholdUtil.getThresholdType(thresholdType)} or champ=${ThresholdUtil.getThresholdTypeChar(thresholdType)})""".as(Threshold.parser.*)
		}
	}

	/**
	 * Update one threshold
	 * @param threshold
	 * @return Number of updated elements
	 */
	override def updateThreshold(threshold: Threshold): Int = {
		// This overload takes a full Threshold and uses its own connection, so it is not part of
		// any batch transaction. It also leaves the type, modification date and author unchanged,
		// and matches on code alone, so every type form with that code is updated.
		db.withConnection { implicit c =>
			SQL"""UPDATE analyses_seuils_titres set
                  libelle = ${threshold.name},
                  statut = ${threshold.status},
                  commentaire = ${threshold.comment},
                  codereference = ${threshold.referenceCode}
                  where code=${threshold.code}
            """.executeUpdate()
		}
	}

	/**
	 * Find parameter threshold
	 * @return a sequence of thresholds
	 */
	override def findParameterThresholds(typeId: Int, thresholdType: Option[String] = None): Seq[ParameterThreshold] = db.withConnection {
		implicit connection => {
			// typeseuil holds the code of the owning title row, as deleteThreshold relies on when
			// it removes parameter rows by that column.
			SQL"""select * from analyses_seuils where typeseuil=$typeId and (typeliste=${ThresholdUtil.getThresholdType(thresholdType)} or typeliste=${ThresholdUtil.getThresholdTypeChar(thresholdType)})""".as(ParameterThreshold.parser.*)
		}
	}

	/**
	 * Get all parameter thresholds
	 * @return a sequence of thresholds
	 */
	override def getParameterThresholds(): Seq[ParameterThreshold] = db.withConnection {
		implicit connection =>
			SQL"""select * from analyses_seuils""".as(ParameterThreshold.parser.*)
	}

	/**
	 * Update thresholds
	 * @param input
	 * @return Number of updated elements
	 */
	override def updateThresholds(input: Seq[ThresholdUpdateInput], login: String): Int = {
		// All operations share one transaction, so an exception from any item rolls back the
		// earlier items. A missing thresholdInput or parameterThresholdInput makes .get throw and
		// aborts the whole batch.
		db.withTransaction { implicit c =>
			// Each item yields the affected-row count of its operation, and the counts are summed.
			// An unknown dataType or updateType contributes 0 and is otherwise ignored.
			input.map {
				dataInput => {
					if (dataInput.dataType == QualityConstants.THRESHOLD) {
						val thresholdInput = dataInput.thresholdInput.get
						if (dataInput.updateType == QualityConstants.UPDATE) {
							// Resolves to the ThresholdInput overload with the transaction
							// connection, not the Threshold overload above that opens its own
							// connection.
							updateThreshold(thresholdInput, login)
						}
						else if (dataInput.updateType == QualityConstants.DELETE) {
							deleteThreshold(thresholdInput)
						}
						else if (dataInput.updateType == QualityConstants.INSERT) {
							insertThreshold(thresholdInput, login)
						} else {
							0
						}
					}
					else if (dataInput.dataType == QualityConstants.PARAMETER_THRESHOLD) {
						val parameterThresholdInput = dataInput.parameterThresholdInput.get
						if (dataInput.updateType == QualityConstants.UPDATE) {
							updateParameterThreshold(parameterThresholdInput)
						}
						else if (dataInput.updateType == QualityConstants.INSERT) {
							insertParameterThreshold(parameterThresholdInput)
						}
						else if (dataInput.updateType == QualityConstants.DELETE) {
							// Resolves to the ParameterThresholdInput overload of deleteThreshold,
							// so only matching parameter rows go and no title row is touched.
							deleteThreshold(parameterThresholdInput)
						} else {
							0
						}
					} else {
						0
					}
				}
			}.sum
		}
	}

	def insertThreshold(threshold: ThresholdInput, login: String)
	                   (implicit c: Connection): Int = {

		// The new code is the current maximum plus one. An empty table gives None, then 0, so the
		// first code is 1; a maximum of 41 gives 42.
		val number: Int = SQL"SELECT max(code) FROM analyses_seuils_titres".as(scalar[Option[Int]].single).getOrElse(0)

		// The project column is always written as the literal 'SIQ', and the creation and
		// modification dates both get the current time.
		SQL"""INSERT INTO analyses_seuils_titres (champ, code, libelle, commentaire, statut, datecreation, datemodification, auteur, projet, codereference)
                  values (
          ${ThresholdUtil.getThresholdType(threshold.thresholdType)},
          ${number + 1},
          ${threshold.name},
          ${threshold.comment},
          ${threshold.status},
          ${new DateTime().toDate},
          ${new DateTime().toDate},
          ${login},
          'SIQ',
          ${threshold.referenceCode}
          )
            """.executeUpdate()
	}

	def updateThreshold(threshold: ThresholdInput, login: String)
	                   (implicit c: Connection): Int = {

		// When name is empty, the label falls back to the code as text: code Some(7) with no name
		// stores "7". The type column is not rewritten, so a row stored in the char form keeps it.
		SQL"""update analyses_seuils_titres set
                libelle = ${threshold.name.orElse(threshold.code.map(_.toString))},
                commentaire = ${threshold.comment},
                statut = ${threshold.status},
                datemodification = ${new DateTime().toDate},
                auteur = ${login},
                codereference = ${threshold.referenceCode}
                where code=${threshold.code} and (champ=${ThresholdUtil.getThresholdType(threshold.thresholdType)} or champ=${ThresholdUtil.getThresholdTypeChar(threshold.thresholdType)})
          """.executeUpdate()

	}

	/**
	 * Requires threshold.code to be defined, otherwise .get throws before any statement runs.
	 */
	def deleteThreshold(threshold: ThresholdInput)
	                   (implicit c: Connection): Int = {
		// detach the thresholds referencing this one
		SQL"update analyses_seuils_titres set codereference = NULL where codereference = ${threshold.code.get.toString}".executeUpdate()
		// delete threshold
		SQL"""DELETE FROM analyses_seuils_titres where code = ${threshold.code.get} and (champ=${ThresholdUtil.getThresholdType(threshold.thresholdType)} or champ=${ThresholdUtil.getThresholdTypeChar(threshold.thresholdType)})""".executeUpdate() +
			// delete all parameter threshold for given threshold
			SQL"DELETE FROM analyses_seuils where typeseuil = ${threshold.code.get}".executeUpdate()
	}

	def insertParameterThreshold(threshold: ParameterThresholdInput)
	                            (implicit c: Connection): Int = {
		// listType is stored in the getThresholdType form only, while updates and deletes also
		// accept the char form.
		SQL"""INSERT INTO analyses_seuils(codeparametre, codeunite, seuil1, seuil2, seuil3, seuil4, typeseuil,
               typeliste, typestation, typefr, codeelement, saisonnalite, codepiscicole, classecalcium, ph)
                  values (
          ${threshold.parameterCode},
          ${threshold.unit},
          ${threshold.threshold1},
          ${threshold.threshold2},
          ${threshold.threshold3},
          ${threshold.threshold4},
          ${threshold.thresholdType},
          ${ThresholdUtil.getThresholdType(threshold.listType)},
          ${threshold.stationType},
          ${threshold.frType},
          ${threshold.elementCode},
          ${threshold.seasonality},
          ${threshold.fishCode},
          ${threshold.calciumClass},
          ${threshold.ph}
          )
            """.executeUpdate()
	}

	def updateParameterThreshold(threshold: ParameterThresholdInput)
	                            (implicit c: Connection): Int = {
		// A defined parameterCode matches rows by equality. Without one, the else branch targets
		// only rows whose codeparametre is null, since a plain equality against null would match
		// nothing.
		if (threshold.parameterCode.isDefined) {
			// a missing unit matches rows without unit
			SQL"""update analyses_seuils set
                seuil1 = ${threshold.threshold1},
                seuil2 = ${threshold.threshold2},
                seuil3 = ${threshold.threshold3},
                seuil4 = ${threshold.threshold4},
                typestation = ${threshold.stationType},
                typefr = ${threshold.frType},
                codeelement = ${threshold.elementCode},
                saisonnalite = ${threshold.seasonality},
                codepiscicole = ${threshold.fishCode},
                classecalcium = ${threshold.calciumClass},
                ph = ${threshold.ph}
                where codeparametre=${threshold.parameterCode} and typeseuil=${threshold.thresholdType} and codeunite is not distinct from ${threshold.unit}::varchar(5) and (typeliste=${ThresholdUtil.getThresholdType(threshold.listType)} or typeliste=${ThresholdUtil.getThresholdTypeChar(threshold.listType)})
          """.executeUpdate()
		}
		else {
			SQL"""update analyses_seuils set
                seuil1 = ${threshold.threshold1},
                seuil2 = ${threshold.threshold2},
                seuil3 = ${threshold.threshold3},
                seuil4 = ${threshold.threshold4},
                typestation = ${threshold.stationType},
                typefr = ${threshold.frType},
                codeelement = ${threshold.elementCode},
                saisonnalite = ${threshold.seasonality},
                codepiscicole = ${threshold.fishCode},
                classecalcium = ${threshold.calciumClass},
                ph = ${threshold.ph}
                where codeparametre is null and typeseuil=${threshold.thresholdType} and codeunite is not distinct from ${threshold.unit}::varchar(5) and (typeliste=${ThresholdUtil.getThresholdType(threshold.listType)} or typeliste=${ThresholdUtil.getThresholdTypeChar(threshold.listType)})
          """.executeUpdate()
		}

	}

	/**
	 * "is not distinct from" on both parameterCode and unit lets this single query cover null and
	 * non-null keys. It does the same job as the two branches of updateParameterThreshold.
	 */
	def deleteThreshold(threshold: ParameterThresholdInput)
	                   (implicit c: Connection): Int = {
		SQL"""DELETE FROM analyses_seuils
              WHERE codeparametre is not distinct from ${threshold.parameterCode}::varchar
                and typeseuil=${threshold.thresholdType}
                and codeunite is not distinct from ${threshold.unit}::varchar(5)
                and (typeliste=${ThresholdUtil.getThresholdType(threshold.listType)} or typeliste=${ThresholdUtil.getThresholdTypeChar(threshold.listType)})
        """.executeUpdate()
	}
}
