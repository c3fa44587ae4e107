/*
 * Stores and reads quality-station superposition lists in the qualitometres_superpositions table
 * through Anorm, turning rows into Superposition values with Superposition.parser. Each method
 * borrows its own connection from the injected Database with withConnection and gives it back when
 * the block ends. Rows are keyed by the numeric codeliste column. On create the DAO picks the key
 * itself and stamps the row with the caller's login and the current time. On update it stamps the
 * row with the value's own update login and the current time.
 */
package dao

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.itf.SuperpositionDao
import domain.Superposition
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.db.Database

class AnormSuperpositionDao @Inject()(implicit logUtil: LogUtil, database: Database) extends SuperpositionDao {

  /**
   * Returns the lists whose loginmaj matches, meaning the login that last created or updated them,
   * or an empty sequence when there are none.
   */
  override def getAll(login : String): Seq[Superposition] = database.withConnection { implicit c =>
    SQL"""select * from qualitometres_superpositions where loginmaj = $login""".as(Superposition.parser.*)
  }

  /**
   * singleOpt gives None when no row has this code, and Anorm throws if more than one row does.
   */
  override def get(code: Double): Option[Superposition] = database.withConnection { implicit c =>
    SQL"""select * from qualitometres_superpositions where codeliste = $code""".as(Superposition.parser.singleOpt)
  }

  /**
   * Returns the generated list code paired with the insert's row count. The code is picked on the
   * connection the insert then uses, and the caller's listCode is ignored.
   */
  override def create(superposition: Superposition, user : String): (Double, Int) = {
    database.withConnection { implicit c =>
      // next list code: one past the current maximum, or 1 for an empty table
      val id = SQL("SELECT coalesce(max(codeliste)+1, 1) " +
        "FROM qualitometres_superpositions")
        .as(scalar[Double].singleOpt).getOrElse(1d)

      // Each interpolated value is sent as a bound parameter rather than pasted into the SQL text.
      // loginmaj comes from the user argument, and datemaj is the time of this call.
      val result = SQL"""INSERT INTO qualitometres_superpositions (
              typeliste,
              codeliste,
              titre,
              datedebut,
              datefin,
              horizon,
              regroupement,
              parametre,
              unite,
              typeseuil,
              typeaffichage,
              categorieliste,
              typedonnees,
              seuil,
              selection,
              donneesupseuil,
              statut,
              qualification,
              support,
              phase,
              protocole,
              producteur,
              loginmaj,
              datemaj,
              codefiltre,
              codelabo,
              codequalitometre,
              typestation,
              codereseau)
           VALUES (
           ${superposition.listType},
           $id,
           ${superposition.title},
           ${superposition.startDate},
           ${superposition.endDate},
           ${superposition.horizon},
           ${superposition.grouping},
           ${superposition.parameter},
           ${superposition.unit},
           ${superposition.thresholdType},
           ${superposition.displayType},
           ${superposition.categoryList},
           ${superposition.researchType},
           ${superposition.threshold},
           ${superposition.selection},
           ${superposition.dataSupThreshold},
           ${superposition.status},
           ${superposition.qualification},
           ${superposition.support},
           ${superposition.stage},
           ${superposition.protocol},
           ${superposition.producer},
           $user,
           ${new DateTime().toDate},
           ${superposition.filterCode},
           ${superposition.laboratoryCode},
           ${superposition.qualitometerId},
           ${superposition.stationType},
           ${superposition.network})""".executeUpdate()

      (id,result)
    }
  }

  /**
   * Finds the row by listCode and rewrites every other column, leaving codeliste unchanged. It
   * returns the number of rows changed, which is 0 when no list has that code. loginmaj is taken
   * from the value's updateLogin, and datemaj is reset to now.
   */
  override def update(superposition: Superposition): Int = database.withConnection { implicit c =>
    SQL"""UPDATE qualitometres_superpositions SET
           typeliste = ${superposition.listType},
           titre = ${superposition.title},
           datedebut = ${superposition.startDate},
           datefin = ${superposition.endDate},
           horizon = ${superposition.horizon},
           regroupement = ${superposition.grouping},
           parametre = ${superposition.parameter},
           unite = ${superposition.unit},
           typeseuil = ${superposition.thresholdType},
           typeaffichage = ${superposition.displayType},
           categorieliste = ${superposition.categoryList},
           typedonnees = ${superposition.researchType},
           seuil = ${superposition.threshold},
           selection = ${superposition.selection},
           donneesupseuil = ${superposition.dataSupThreshold},
           statut = ${superposition.status},
           qualification = ${superposition.qualification},
           support = ${superposition.support},
           phase = ${superposition.stage},
           protocole = ${superposition.protocol},
           producteur = ${superposition.producer},
           loginmaj = ${superposition.updateLogin},
           datemaj = ${new DateTime().toDate},
           codefiltre = ${superposition.filterCode},
           codelabo = ${superposition.laboratoryCode},
           codequalitometre = ${superposition.qualitometerId},
           typestation = ${superposition.stationType},
           codereseau = ${superposition.network}
        WHERE codeliste = ${superposition.listCode}""".executeUpdate()
  }

  /**
   * Returns the number of rows removed, which is 0 when the code is unknown.
   */
  override def delete(listCode: Double): Int = database.withConnection { implicit c =>
    SQL"""DELETE FROM qualitometres_superpositions WHERE codeliste = $listCode""".executeUpdate()
  }
}
