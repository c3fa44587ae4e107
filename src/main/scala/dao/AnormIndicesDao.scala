/*
 * Reads and writes the indice rows of station operations with Anorm over the injected Play
 * database. searchIndices builds one query from whichever search criteria are set and pairs each
 * row with its Qualitometer. getOperationIndices lists the rows of one operation. The insert,
 * update and delete all run through write, which wraps the statement in a transaction and stamps
 * the operation when a row changed. All three bind the named parameters that values builds.
 */
package dao

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.itf.{IndicesDao, OperationDao}
import domain.SearchIndicesResult
import domain.input.SearchIndicesInput
import domain.output.SearchIndicesOutput
import fr.aquasys.daeau.quality.model.Qualitometer
import model.Indice
import play.api.db.Database

/**
 * The indices of an operation are the rows of qualitometres_operations_resultats; an indice is
 * identified by its station, its operation and its parameter. Every write also stamps the
 * operation with the date and the login of the user (OperationDao.setUpdateDateAndLogin).
 */
class AnormIndicesDao @Inject()(database: Database, operationDao: OperationDao) extends IndicesDao {

  /**
   * Each criterion that is set adds one condition and its bound value. For example, with only unit
   * "27" and an end date set, the where clause gains " and r.codeunite = {unit} and o.datedebut <=
   * {endDate}", with 27.0 and the date bound to those names.
   */
  override def searchIndices(criterias: SearchIndicesInput, qualitometers: Seq[Qualitometer]): Seq[SearchIndicesOutput] = {
    // An empty qualitometer list returns an empty Seq without opening a connection, so the in
    // ({ids}) list is never sent empty.
    if (qualitometers.isEmpty) Seq() else database.withConnection { implicit c =>
      // only the criteria given become conditions, each with its value as a parameter
      val filters: Seq[(String, NamedParameter)] = Seq(
        criterias.parameter.map(p => "r.codeparametre = {parameter}" -> NamedParameter("parameter", p.toDouble)),
        criterias.unit.map(u => "r.codeunite = {unit}" -> NamedParameter("unit", u.toDouble)),
        criterias.method.map(m => "o.methodeanalyse = {method}" -> NamedParameter("method", m.toInt)),
        criterias.producer.map(p => "o.codeproducteur = {producer}" -> NamedParameter("producer", p.toDouble)),
        criterias.status.map(s => "o.statut = {status}" -> NamedParameter("status", s.toDouble)),
        criterias.qualification.map(q => "o.qualification = {qualification}" -> NamedParameter("qualification", q.toDouble)),
        criterias.startDate.map(d => "o.datedebut >= {startDate}" -> NamedParameter("startDate", d.toDate)),
        criterias.endDate.map(d => "o.datedebut <= {endDate}" -> NamedParameter("endDate", d.toDate))
      ).flatten
      // The SQL text only ever gets the fixed fragments above, never a value. The ids go in first,
      // then the filter values in the order of their fragments. Rows come back ordered by station,
      // start date and parameter, each with its station code beside the parsed result.
      val rows = SQL(
        s"""select r.codequalitometre, r.codeoperation, o.datedebut, o.heuredebut, o.datefin, r.codeparametre,
           | r.resultat, r.codeunite, o.statut, o.qualification, r.coderemarque, r.codeaccreditation, r.codeagrement,
           | o.codeproducteur
           | from qualitometres_operations_resultats r
           | join qualitometres_points_operations o
           |   on o.codequalitometre = r.codequalitometre and o.codeoperation = r.codeoperation
           | where r.codequalitometre in ({ids})${filters.map(" and " + _._1).mkString}
           | order by r.codequalitometre, o.datedebut, r.codeparametre""".stripMargin)
        .on(NamedParameter("ids", qualitometers.map(_.id)) +: filters.map(_._2): _*)
        .as((double("codequalitometre") ~ SearchIndicesResult.parser).*)
      // The where clause only selects the given ids, so each row's station is found here. If two
      // qualitometers share an id, toMap keeps the last.
      val byId = qualitometers.map(q => q.id -> q).toMap
      rows.map { case id ~ result => new SearchIndicesOutput(result, byId(id)) }
    }
  }

  /**
   * Returns an empty Seq when the station and operation pair has no rows.
   */
  override def getOperationIndices(qualitometerId: Double, operationId: Double): Seq[Indice] = {
    database.withConnection { implicit c =>
      SQL("select * from qualitometres_operations_resultats where codequalitometre = {qualitometer} and codeoperation = {operation}")
        .on("qualitometer" -> qualitometerId, "operation" -> operationId)
        .as(Indice.parser.*)
    }
  }

  /**
   * The count is the number of rows changed; it is 0 when no row has this station, operation and
   * parameter, and then the operation is not stamped.
   */
  override def updateOperationIndice(indice: Indice, user: String): Int = write(indice, user) { implicit c =>
    SQL("""update qualitometres_operations_resultats set indice = {indice}, codeunite = {unit}, resultat = {result},
          | codeaccreditation = {accreditation}, coderemarque = {remarkCode}, codeagrement = {approvalCode},
          | commentaire = {comment}
          | where codequalitometre = {qualitometer} and codeoperation = {operation} and codeparametre = {parameter}""".stripMargin)
      .on(values(indice): _*).executeUpdate()
  }

  /**
   * Parameters bind by name, so the order in values need not follow this column list.
   */
  override def insertOperationIndice(indice: Indice, user: String): Int = write(indice, user) { implicit c =>
    SQL("""insert into qualitometres_operations_resultats (codequalitometre, codeoperation, indice, codeparametre,
          | codeunite, resultat, codeaccreditation, coderemarque, codeagrement, commentaire)
          | values ({qualitometer}, {operation}, {indice}, {parameter}, {unit}, {result}, {accreditation}, {remarkCode},
          | {approvalCode}, {comment})""".stripMargin)
      .on(values(indice): _*).executeUpdate()
  }

  override def deleteOperationIndice(indice: Indice, user: String): Int = write(indice, user) { implicit c =>
    // take(3) relies on values starting with qualitometer, operation and parameter, which is the
    // key this where clause uses; reordering values would change what is bound.
    SQL("delete from qualitometres_operations_resultats where codequalitometre = {qualitometer} and codeoperation = {operation} and codeparametre = {parameter}")
      .on(values(indice).take(3): _*).executeUpdate()
  }

  // runs the write and, when it changed a row, stamps the operation, in one transaction
  private def write(indice: Indice, user: String)(sql: java.sql.Connection => Int): Int = {
    // If the statement or the stamp throws, withTransaction rolls the write back instead of
    // committing it.
    database.withTransaction { implicit c =>
      val count = sql(c)
      // The stamp needs both ids; an indice missing either is still written but leaves the
      // operation unstamped.
      if (count > 0) for (qualitometer <- indice.qualitometerId; operation <- indice.operationId)
        operationDao.setUpdateDateAndLogin(qualitometer, operation, user)
      // The row count is returned unchanged, whether or not a stamp ran.
      count
    }
  }

  /**
   * A None here is bound as SQL null, so an update clears that column.
   */
  private def values(indice: Indice): Seq[NamedParameter] = Seq[NamedParameter](
    "qualitometer" -> indice.qualitometerId,
    "operation" -> indice.operationId,
    "parameter" -> indice.parameter,
    "indice" -> indice.indice,
    "unit" -> indice.unit,
    "result" -> indice.result,
    "accreditation" -> indice.accreditation,
    "remarkCode" -> indice.remarkCode,
    "approvalCode" -> indice.approvalCode,
    "comment" -> indice.comment
  )
}
