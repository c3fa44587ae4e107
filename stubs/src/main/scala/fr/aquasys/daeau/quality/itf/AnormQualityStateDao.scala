// Stand-in for the maker's data access library (quality state DAO) on the stand-in table
// qualitometres_etats. Rules: a new state gets the next id (max + 1 over the table); a state
// without start (end) date is open at that side; a search keeps the states whose period meets
// [startDate, endDate] (an absent bound does not filter) and, if stations are given, only theirs.
package fr.aquasys.daeau.quality.itf

import java.sql.Connection

import anorm.SqlParser.scalar
import anorm._
import fr.aquasys.daeau.quality.domain.input.SearchStateInput
import fr.aquasys.daeau.quality.model.QualitometerState
import javax.inject.Inject
import play.api.db.Database

class AnormQualityStateDao @Inject()(database: Database) extends QualityStateDao {
  override def getAllQualityState(): Seq[QualitometerState] = database.withConnection { implicit c =>
    SQL("select * from qualitometres_etats").as(QualitometerState.parser.*)
  }

  override def getQualitometerStates(id: Double): Seq[QualitometerState] = database.withConnection { implicit c =>
    SQL("select * from qualitometres_etats where codequalitometre = {id}").on("id" -> id).as(QualitometerState.parser.*)
  }

  override def updateQualitometerStates(id: Double, states: Seq[QualitometerState]): Int = database.withTransaction { implicit c =>
    SQL("delete from qualitometres_etats where codequalitometre = {id}").on("id" -> id).executeUpdate()
    states.map(state => insert(state.copy(qualitometerId = id))._2).sum
  }

  override def searchStates(criteria: SearchStateInput): Seq[QualitometerState] = database.withConnection { implicit c =>
    SQL("""select * from qualitometres_etats
           where (cast({startDate} as timestamp) is null or datefin is null or datefin >= {startDate})
             and (cast({endDate} as timestamp) is null or datedebut is null or datedebut <= {endDate})""")
      .on("startDate" -> criteria.startDate.map(_.toDate), "endDate" -> criteria.endDate.map(_.toDate))
      .as(QualitometerState.parser.*)
      .filter(state => criteria.stations.forall(_.contains(state.qualitometerId)))
  }

  override def create(state: QualitometerState): Double = database.withConnection { implicit c => insert(state)._1 }

  private def insert(state: QualitometerState)(implicit c: Connection): (Double, Int) = {
    val id = state.stateId.getOrElse(SQL("select coalesce(max(codeetat), 0) + 1 from qualitometres_etats").as(scalar[Double].single))
    (id, SQL("""insert into qualitometres_etats (codequalitometre, codeetat, etat, datedebut, datefin, commentaire)
                values ({qualitometerId}, {stateId}, {stateCode}, {startDate}, {endDate}, {comment})""")
      .on(params(state.copy(stateId = Some(id))): _*).executeUpdate())
  }

  override def update(state: QualitometerState): Int = database.withConnection { implicit c =>
    SQL("""update qualitometres_etats set etat = {stateCode}, datedebut = {startDate}, datefin = {endDate}, commentaire = {comment}
           where codequalitometre = {qualitometerId} and codeetat = {stateId}""")
      .on(params(state): _*).executeUpdate()
  }

  override def delete(stationId: Double, stateId: Double): Int = database.withConnection { implicit c =>
    SQL("delete from qualitometres_etats where codequalitometre = {stationId} and codeetat = {stateId}")
      .on("stationId" -> stationId, "stateId" -> stateId).executeUpdate()
  }

  private def params(state: QualitometerState): Seq[NamedParameter] = Seq[NamedParameter](
    "qualitometerId" -> state.qualitometerId, "stateId" -> state.stateId, "stateCode" -> state.stateCode,
    "startDate" -> state.startDate.map(_.toDate), "endDate" -> state.endDate.map(_.toDate), "comment" -> state.comment)
}
