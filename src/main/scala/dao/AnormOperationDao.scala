/*
 * Reads and writes qualitometer sampling operations in qualitometres_points_operations with Anorm
 * over a Play Database. It also touches the linked sample rows in prelevements and the per-station
 * analysis tables, whose names come from the station's codebss. Operation numbers are counted per
 * qualitometer as the current maximum plus one. Multi-table writes run in one transaction.
 * Statements on the per-station tables, which may fail, sit behind savepoints, so a failure there
 * is undone alone. The SQL uses PostgreSQL syntax (::varchar casts, array_agg, FILTER, arrays), so
 * the engine is PostgreSQL.
 */
package dao

import java.sql.Connection

import anorm.SqlParser._
import anorm._
import dao.itf.{AnalysisDao, OperationDao, SampleDao}
import domain.input.OperationValidationInput
import domain.output.{OperationWithSample, OperationWithSampleAndAnalysis}
import fr.aquasys.daeau.campaign.itf.CampaignParameterDao
import fr.aquasys.daeau.quality.itf.QualitometerPointDao
import javax.inject.Inject
import model.{Analysis, Operation, OperationAnalysis, OperationSieau}
import org.joda.time.DateTime
import play.api.db.Database

import scala.util.{Failure, Success, Try}

/**
 * The injected DAOs are used inside this class's own statements: the point DAO creates a default
 * point, the analysis and sample DAOs update linked rows during an operation update, and the
 * campaign parameter DAO filters analyses by campaign.
 */
class AnormOperationDao @Inject()(
   database: Database, sampleDao: SampleDao, qualitometerPointDao: QualitometerPointDao,
   campaignParameterDao: CampaignParameterDao, analysisDao: AnalysisDao) extends OperationDao {

  /**
   * Looks up one operation by station and operation number; singleOpt gives None on no row and
   * fails if the pair matches several rows.
   */
  override def find(idOperation: Int, idStation: Double): Option[OperationSieau] = {
    database.withConnection { implicit c =>
      SQL"""
           select * from qualitometres_points_operations where codequalitometre = $idStation and codeoperation = $idOperation
           """.as(OperationSieau.parser.singleOpt)
    }
  }

  /**
   * Anorm expands the interpolated Seq into a bound list for the IN clause, so every operation of
   * every listed station comes back in one query.
   */
  override def getAll(stationsId: Seq[Double]): Seq[Operation] = {
    database.withConnection { implicit c =>
      SQL"""
           select * from qualitometres_points_operations where codequalitometre in ($stationsId)
           """.as(Operation.parser.*)
    }
  }

  /**
   * Returns every operation of a single station, parsed with the OperationSieau row parser rather
   * than the Operation one used by getAll.
   */
  override def find(idQualito: Double): Seq[OperationSieau] = {
    database.withConnection { implicit c =>
      SQL"""
           select * from qualitometres_points_operations where codequalitometre = $idQualito
           """.as(OperationSieau.parser.*)
    }
  }

  /**
   * Inserts an operation unless one with the same start date, start hour, producer, support and
   * station exists, in which case None is returned; producer and support must be Some, because
   * .get throws on None before any SQL runs.
   */
  override def insert(operation: Operation): Option[Double] = {
    // Check if already exists
    findByDate(operation.dateStart, operation.hourStart, operation.producer.get, operation.support.get, operation.qualitometer) match {
      case Some(_) => None
      case None =>
        database.withConnection { implicit c =>
          // coalesce turns "no operation yet" into 0, so a station's first operation gets number
          // 1. If the maximum is 7.0, the new number is 8.0. The raw Row is matched below so the
          // type the driver returns can be checked.
          val row = SQL("select coalesce(max(codeoperation),0) from qualitometres_points_operations where codequalitometre={qualitometre}")
            .on('qualitometre -> operation.qualitometer).as(RowParser[Row](anorm.Success(_)).single)

          row match {
            // Only a Double maximum yields an insert; a value of another JDBC type falls through
            // to the last case and the method returns None without writing.
            case Row(pk: Double) =>
              val id = pk + 1
              // The optional Joda times are converted to java.util.Date, which Anorm binds as SQL
              // timestamps; None binds as SQL null.
              val hourStart = operation.hourStart match {
                case Some(hour) => Some(hour.toDate)
                case None => None
              }
              val end = operation.dateEnd match {
                case Some(end) => Some(end.toDate)
                case None => None
              }
              val hourEnd = operation.hourEnd match {
                case Some(hour) => Some(hour.toDate)
                case None => None
              }

              SQL"""
                insert into qualitometres_points_operations(codequalitometre, codeoperation, datedebut,
                                                            heuredebut, datefin,heurefin, commentaires,
                                                            codepoint, codeproducteur,supportbiologique,
                                                            qualification, statut, localisation)
                 values (${operation.qualitometer},$id,${operation.dateStart.toDate},$hourStart,$end,$hourEnd,
                        ${operation.comment}, ${operation.point}, ${operation.producer}, ${operation.support},
                        ${operation.qualification}, ${operation.status}, ${operation.localization}
              """.execute()
              // The boolean that execute returns is ignored; the computed number is returned as
              // the new operation's id.
              Some(id)
            case _ => None
          }
        }
    }
  }

  /**
   * Duplicate lookup used by insert: it matches on station, start date, start hour, producer and
   * support, with LIMIT 1 so singleOpt never sees more than one row.
   */
  override def findByDate(start: DateTime, hour: Option[DateTime], producer: Double, support: Double, qualitometerId: Double): Option[Operation] = {
    database.withConnection { implicit c =>
      val startHour: Option[java.util.Date] = hour.map(_.toDate)
      SQL("select * from qualitometres_points_operations where codequalitometre={qualitometer} and datedebut={start} and heuredebut={hour} and codeproducteur={producer} and supportbiologique={support} limit 1")
        .on('qualitometer -> qualitometerId, 'start -> start.toDate, 'hour -> startHour, 'producer -> producer, 'support -> support)
        .as(Operation.parser.singleOpt)
    }
  }

  /**
   * Sets one column of an operation. The column name is spliced in as raw SQL text through #$,
   * while the value is bound as a parameter. The WHERE clause matches on codeoperation alone, so
   * every station holding that operation number is updated.
   */
  override def update(field: String, value: Any, id: Double): Unit = {
    database.withConnection { implicit c =>

      // Only Int, String, Long, Double and DateTime values are accepted; any other type throws a
      // MatchError before the statement runs, and DateTime is bound as java.util.Date.
      val realValue: ParameterValue = value match {
        case value: Int       => value
        case value: String    => value
        case value: Long      => value
        case value: Double    => value
        case value: DateTime  => value.toDate
      }

      SQL"""
        update qualitometres_points_operations set #$field=$realValue where codeoperation=$id
        """.execute()
    }
  }

  /**
   * Same lookup as find(idOperation, idStation), but the station id is an Int and LIMIT 1 keeps
   * singleOpt from failing on duplicate rows.
   */
  override def getOperation(qualitometer: Int, operationId: Double): Option[OperationSieau] = {
    database.withConnection { implicit c =>
      SQL"SELECT * from qualitometres_points_operations WHERE codequalitometre=$qualitometer AND codeoperation = $operationId LIMIT 1"
        .as(OperationSieau.parser.singleOpt)
    }
  }

  /**
   * Resolves the point to store on an operation and runs on the caller's connection, so it is part
   * of the caller's transaction. A station with no points gets a default point created, and that
   * point's id is used. Otherwise the operation's own point is kept. When qualitometer is None,
   * the count compares against null, yields 0, fails the isDefined test, and operation.point is
   * returned.
   */
  private def getIdPoint(operation: OperationWithSample)(implicit c: Connection): Option[Double] = {
    val nbPoints = SQL"""select count(codepoint) from qualitometres_points where codequalitometre = ${operation.qualitometer}"""
      .as(scalar[Int].single)

    if(nbPoints == 0 && operation.qualitometer.isDefined){
      Some(qualitometerPointDao.createDefaultPointWC(operation.qualitometer.get))
    }
    else
      operation.point
  }

  /**
   * Creates an operation and its sample in one transaction: it resolves the point, numbers the
   * operation per station, inserts it, then inserts a prelevements row linked by codeoperation. A
   * failure at any step undoes all of them, including a default point just created. It returns the
   * new number and the summed affected rows, normally 2.
   */
  override def createOperation(operation: OperationWithSample, user: String) : (Double, Int) = {
    database.withTransaction { implicit c =>

      val idPoint = getIdPoint(operation)

      // If the station already has operations 1, 2 and 5, newId is 6; with none, coalesce yields 0
      // and newId is 1.
      val newId = SQL"""select coalesce(max(codeoperation), 0) from qualitometres_points_operations where codequalitometre=${operation.qualitometer}""".as(scalar[Double].single) + 1

      val result: Int =
        SQL"""INSERT INTO qualitometres_points_operations (codequalitometre,codeoperation,datedebut,heuredebut,datefin,heurefin,longeur,largeurmoyenne,interpretation,
                   qualification,statut,commentaires,modeconservationprincipal,modeconservationsecondaire,superficiemouillee,situationparticuliere,codepoint,codedeterminateur,
                   codeproducteur,codepreleveur,supportbiologique,protocolebiologique,vitesse,ombrag,continu,commentaireresultat,microprelevement,saisonnalite,localisation,
                   contactproducteur,contactpreleveur,contactdeterminateur,methodeanalyse,accreditation,bancarisationautorise,codecampagne,datemaj,loginmaj) values (
                          ${operation.qualitometer},
                          $newId,
                          ${operation.dateStart.map(_.toDate)},
                          ${operation.hourStart.map(_.toDate)},
                          ${operation.dateEnd.map(_.toDate)},
                          ${operation.hourEnd.map(_.toDate)},
                          ${operation.length},
                          ${operation.averageWidth},
                          ${operation.interpretation},
                          ${operation.qualification},
                          ${operation.status},
                          ${operation.comment},
                          ${operation.principalConservationMode},
                          ${operation.secondConservationMode},
                          ${operation.wetArea},
                          ${operation.particularSituation},
                          $idPoint,
                          ${operation.determiner},
                          ${operation.producer},
                          ${operation.sampler},
                          ${operation.support},
                          ${operation.biologicalProtocol},
                          ${operation.speed},
                          ${operation.shady},
                          ${operation.continue},
                          ${operation.resultComment},
                          ${operation.microSampling},
                          ${operation.seasonality},
                          ${operation.localization},
                          ${operation.producerContact},
                          ${operation.samplerContact},
                          ${operation.determinerContact},
                          ${operation.analysisMethod},
                          ${operation.accreditation},
                          ${operation.bankingAuthorization},
                          ${operation.campaignCode},
                          ${new DateTime().toDate},
                          $user
                          )
          """.executeUpdate()

      // Sample numbers are taken over the whole prelevements table, not per station, so they are
      // unique across stations.
      val sampleId: Double = SQL"""select coalesce(max(numprelevement),0) from prelevements""".as(scalar[Double].single) + 1

      val resultSample: Int =
        SQL"""
                  insert into prelevements(numprelevement, codequalitometre, datedebut, heuredebut, commentaire, interpretationlabo, codeproducteurprincipal,
						                                referenceproducteurprincipal, codelaboprincipal, codefractionprincipal, codesupportprincipal, codeoperation)
                  values ($sampleId, ${operation.qualitometer}, ${operation.dateStart.map(_.toDate)}, ${operation.hourStart.map(_.toDate)},
                          ${operation.comment}, ${operation.interpretation}, ${operation.producer}, ${operation.producerRef}, ${operation.laboratoryId},
                          ${operation.fraction}, ${operation.support}, $newId)
            """.executeUpdate()


      (newId, result + resultSample)
    }
  }

  /**
   * Updates the analyses, the sample and then the operation row inside one transaction, and
   * returns the total affected-row count of all three. The operation row is matched by station and
   * operation.id, and datemaj and loginmaj are stamped with the current time and user.
   */
  override def updateOperation(operation: OperationWithSample, user: String) : Int = {
    database.withTransaction { implicit d =>
      val idPoint = getIdPoint(operation)

      // Both collaborator calls run before the operation UPDATE, and their returned counts are
      // added to the final result.
      val analysisAndSampleUpdates: Int = analysisDao.updateWithOperationWC(operation) + sampleDao.updateWithOperationWithConnection(operation)

      (SQL"""
            UPDATE qualitometres_points_operations SET
                datedebut = ${operation.dateStart.map(_.toDate)},
                heuredebut = ${operation.hourStart.map(_.toDate)},
                datefin = ${operation.dateEnd.map(_.toDate)},
                heurefin = ${operation.hourEnd.map(_.toDate)},
                longeur = ${operation.length},
                largeurmoyenne = ${operation.averageWidth},
                interpretation = ${operation.interpretation},
                qualification = ${operation.qualification},
                statut = ${operation.status},
                commentaires = ${operation.comment},
                modeconservationprincipal = ${operation.principalConservationMode},
                modeconservationsecondaire = ${operation.secondConservationMode},
                superficiemouillee = ${operation.wetArea},
                situationparticuliere = ${operation.particularSituation},
                codepoint = $idPoint,
                codedeterminateur = ${operation.determiner},
                codeproducteur = ${operation.producer},
                codepreleveur = ${operation.sampler},
                supportbiologique = ${operation.support},
                protocolebiologique = ${operation.biologicalProtocol},
                vitesse = ${operation.speed},
                ombrag = ${operation.shady},
                continu = ${operation.continue},
                commentaireresultat = ${operation.resultComment},
                microprelevement = ${operation.microSampling},
                saisonnalite = ${operation.seasonality},
                localisation = ${operation.localization},
                contactproducteur = ${operation.producerContact},
                contactpreleveur = ${operation.samplerContact},
                contactdeterminateur = ${operation.determinerContact},
                methodeanalyse = ${operation.analysisMethod},
                accreditation = ${operation.accreditation},
                bancarisationautorise = ${operation.bankingAuthorization},
                codecampagne = ${operation.campaignCode},
                datemaj = ${new DateTime().toDate},
                loginmaj = ${user}
            WHERE codequalitometre=${operation.qualitometer} AND codeoperation = ${operation.id}
        """.executeUpdate() + analysisAndSampleUpdates)
    }
  }

  /**
   * Deletes an operation and its dependents in one transaction. The child rows keyed by station
   * and operation go first, then the operation row, then the per-station list, the samples and
   * their analyses. The returned count sums every delete that succeeded.
   */
  override def deleteOperation(qualitometer: Int, operationId: Double) : Int = {
    database.withTransaction { implicit c =>
      var res: Int = 0
      res += SQL"DELETE FROM qualitometres_operations_prelevements WHERE codeQualitometre=$qualitometer AND codeOperation=$operationId".executeUpdate()
      res += SQL"DELETE FROM qualitometres_operations_liste WHERE codeQualitometre=$qualitometer AND codeOperation=$operationId".executeUpdate()
      res += SQL"DELETE FROM qualitometres_operations_resultats WHERE codeQualitometre=$qualitometer AND codeOperation=$operationId".executeUpdate()
      res += SQL"DELETE FROM qualitometres_operations_rec WHERE codeQualitometre=$qualitometer AND codeOperation=$operationId".executeUpdate()
      res += SQL"DELETE FROM qualitometres_points_operations_env WHERE codeQualitometre=$qualitometer AND codeOperation=$operationId".executeUpdate()
      res += SQL"DELETE FROM qualitometres_points_operations_dispositifs WHERE codeQualitometre=$qualitometer AND codeOperation=$operationId".executeUpdate()
      res += SQL"DELETE from qualitometres_points_operations WHERE codequalitometre=$qualitometer AND codeoperation=$operationId".executeUpdate()

      // The per-station list table may not exist. On PostgreSQL a failed statement aborts the
      // whole transaction, so rolling back to this savepoint is what lets the later statements
      // still run, with 0 counted for this step.
      val saveList = c.setSavepoint("list")
      val resDeleteList: Int = Try(SQL"DELETE FROM qualitometres_liste_#$qualitometer WHERE codeOperation=$operationId".executeUpdate()) match {
        case Success(nbDelete) =>
          c.releaseSavepoint(saveList)
          nbDelete
        case Failure(_) =>
          c.rollback(saveList)
          0
      }

      // Sample numbers are read before prelevements is cleaned, because they are needed to find
      // the analysis rows to delete.
      val samples = SQL"SELECT numPrelevement FROM prelevements WHERE codeQualitometre=$qualitometer AND codeOperation=$operationId".as(scalar[Double].*)
      // Without a codebss for the station, no analysis table name can be built, and analysis
      // deletion is skipped.
      val codebss: Option[String] = SQL"SELECT codebss FROM qualitometres WHERE codequalitometre=$qualitometer".as(scalar[String].singleOpt)

      if(samples.nonEmpty) {
        // The sample numbers collected above are bound as a list, and only that station's samples
        // are removed.
        res += SQL"DELETE FROM prelevements WHERE codeQualitometre=$qualitometer AND numPrelevement in ($samples)".executeUpdate()

        if(codebss.isDefined) {
          val saveAnalysis = c.setSavepoint("analysis")
          // The table name is built from codebss with '-', '/' and ' ' replaced by '_'. For
          // example, codebss "AB-12/3 X" targets analyses_AB_12_3_X, which PostgreSQL folds to
          // lowercase because it is unquoted. A missing table fails inside the savepoint and
          // counts 0.
          val resDeleteAnalysis: Int = Try(SQL"DELETE FROM analyses_#${codebss.get.replace('-', '_').replace('/', '_').replace(' ', '_')} WHERE numPrelevement in ($samples)".executeUpdate()) match {
            case Success(nbDelete) =>
              c.releaseSavepoint(saveAnalysis)
              nbDelete
            case Failure(_) =>
              c.rollback(saveAnalysis)
              0
          }
          res += resDeleteAnalysis
        }
      }

      // The list-table count is kept apart from res and added only here, giving the total number
      // of rows deleted.
      res + resDeleteList
    }
  }

  /**
   * Returns a campaign's operations that the given user may see, each paired with its analyses. A
   * row passes when the user's isadmin is '1', when the user last updated the campaign, or when
   * the campaign's codeintervenant equals the user's, compared as text.
   */
  override def getCampaignOperation(campaignId: Double, user: String): Seq[OperationAnalysis] = {
    database.withConnection { implicit c =>

      val operations = SQL"""select qualitometres_points_operations.*
          from qualitometres_points_operations,
               campagnes_sites,
               campagnes,
               utilisateurs
          where campagnes_sites.codecampagne = campagnes.codecampagne
            and campagnes_sites.codecampagne = qualitometres_points_operations.codecampagne
            and campagnes_sites.codecampagne = $campaignId
            and codesite = codequalitometre
            and login=$user
            and (isadmin='1' or campagnes.loginmaj=$user or campagnes.codeintervenant=utilisateurs.codeintervenant::varchar)"""
        .as(OperationSieau.parser.*)
      // Each operation triggers getAnalysisByOperationAndParameter, which opens its own connection
      // while this one is still held, so one query runs per operation.
      operations.map(operation => OperationAnalysis(operation, getAnalysisByOperationAndParameter(operation)))
    }
  }

  /**
   * Loads the analyses of all samples of one operation from the station's analysis table, keeping
   * only those whose parameter belongs to the operation's campaign. scalar.single throws when the
   * station has no row, and campaignCode.get throws when the operation has no campaign.
   */
  def getAnalysisByOperationAndParameter(operation: OperationSieau) : Seq[Analysis] = {
    database.withConnection { implicit c =>
      val bssCode = SQL"""select codebss from qualitometres where codequalitometre = ${operation.qualitometer}""".as(scalar[String].single)
        .replace('-', '_')
        .replace('/', '_')
        .replace(' ', '_')

      val analysis = SQL"""select * from analyses_#$bssCode
        where numprelevement in (select prelevements.numprelevement from prelevements
        where codequalitometre = ${operation.qualitometer}
        and codeoperation = ${operation.id})"""
        .as(Analysis.parser.*)

      // flatMap over the campaign parameters emits every matching analysis once per matching
      // parameter entry. If the campaign lists a parameter code twice, its analyses appear twice.
      campaignParameterDao.get(operation.campaignCode.get).flatMap { params =>
        analysis.filter(analysis => params.parameterCode == analysis.parameter)
      }
    }
  }

  /**
   * Returns a station's operations whose start date lies in an inclusive range. A missing start
   * falls back to DateTime(0L), the Unix epoch, and a missing end leaves the range open on the
   * upper side.
   */
  override def findByDate(start: Option[DateTime], end: Option[DateTime], qualitometerId: Double): Seq[Operation] ={
    val startDate = start match {
      case Some(s) => s.toDate
      case None => new DateTime(0L).toDate
    }

    database.withConnection { implicit c =>
      end match {
        case Some(e) =>
          val endDate = e.toDate
          SQL"""
                    select * from qualitometres_points_operations where codequalitometre=$qualitometerId and
                    datedebut>=$startDate and datedebut <= $endDate""".as(Operation.parser.*)
        case None =>
          SQL"""
                    select * from qualitometres_points_operations where codequalitometre=$qualitometerId and
                    datedebut>=$startDate""".as(Operation.parser.*)
      }
    }
  }

  /**
   * Finds the station's operation with the latest start date. The station's id is read from the
   * first row of its analysis table, located by the normalised station code. Any failure, such as
   * a missing table or no matching row for single, is swallowed by Try and gives None.
   */
  override def getLastOperation(stationCode: String): Option[Operation] = {
    database.withConnection { implicit c =>
      val bssCode = stationCode
        .replace('-', '_')
        .replace('/', '_')
        .replace(' ', '_')

      Try{
        SQL(s"select * from qualitometres_points_operations where datedebut=(select max(datedebut) from qualitometres_points_operations where codequalitometre=(select codequalitometre from ${analysisTable(bssCode)} limit 1)) and codequalitometre=(select codequalitometre from ${analysisTable(bssCode)} limit 1) limit 1")
          .as(Operation.parser.single)
      }.toOption
    }
  }

  /**
   * Builds a quoted identifier for an analysis table. Only ASCII A–Z are lowercased, so the quoted
   * name matches a table PostgreSQL stored in lowercase, and embedded double quotes are doubled.
   * For example, "AB_12" becomes "analyses_ab_12" with the surrounding quotes.
   */
  private def analysisTable(code: String): String = {
    val name = ("analyses_" + code).map(ch => if (ch >= 'A' && ch <= 'Z') Character.toLowerCase(ch) else ch)
    "\"" + name.replace("\"", "\"\"") + "\""
  }

  /**
   * Produces an SQL string literal with single quotes doubled, so O'Brien becomes 'O''Brien'.
   */
  private def quotedValue(value: Any): String =
    "'" + value.toString.replace("'", "''") + "'"

  /**
   * Scala numbers passed as Any are boxed as java.lang.Number and are written unquoted, so 3.0
   * becomes 3.0. Anything else goes through quotedValue.
   */
  private def sqlValue(value: Any): String = value match {
    case n: java.lang.Number => n.toString
    case other => quotedValue(other)
  }

  /**
   * Applies validation edits in one transaction. For each input, SET clauses are collected from
   * its defined optional fields for the operation, the sample and the analyses. The clauses are
   * then applied to the three tables, and the affected-row counts of all inputs are summed.
   */
  override def applyOperationsValidation(inputs: Seq[OperationValidationInput]): Int = {
    database.withTransaction { implicit c =>
      inputs.map { input =>
        // The three buffers collect "column=literal" fragments for prelevements, the operation
        // table and the analysis table, which use different column names for the same value.
        val sample = scala.collection.mutable.ListBuffer[String]()
        val operation = scala.collection.mutable.ListBuffer[String]()
        val analysis = scala.collection.mutable.ListBuffer[String]()

        if(input.producer.isDefined) {
          sample += s"codeproducteurprincipal=${sqlValue(input.producer.get)}"
          operation += s"codeproducteur=${sqlValue(input.producer.get)}"
          analysis += s"codeproducteur=${sqlValue(input.producer.get)}"
        }
        if(input.labo.isDefined) {
          sample += s"codelaboprincipal=${sqlValue(input.labo.get)}"
          analysis += s"codelabo=${sqlValue(input.labo.get)}"
        }
        if(input.status.isDefined) {
          operation += s"statut=${sqlValue(input.status.get)}"
          analysis += s"statutmesure=${sqlValue(input.status.get)}"
        }
        if(input.qualification.isDefined) {
          operation += s"qualification=${sqlValue(input.qualification.get)}"
          analysis += s"codequalification=${sqlValue(input.qualification.get)}"
        }
        if(input.support.isDefined) {
          // Support is always written as a quoted literal for the sample and analysis columns, but
          // through sqlValue for the operation column, so a numeric support stays unquoted there.
          sample += s"codesupportprincipal=${quotedValue(input.support.get)}"
          operation += s"supportbiologique=${sqlValue(input.support.get)}"
          analysis += s"codesupport=${quotedValue(input.support.get)}"
        }
        if(input.campaign.isDefined) {
          operation += s"codecampagne=${sqlValue(input.campaign.get)}"
        }
        var res = 0

        // Each table is updated only when at least one fragment was collected, and the fragments
        // are joined with commas as raw SQL.
        if(operation.nonEmpty) {
          res += SQL"""UPDATE qualitometres_points_operations SET #${operation.mkString(",")} WHERE codequalitometre=${input.qualitometerId} AND codeoperation=${input.operationId}""".executeUpdate()
        }
        if(sample.nonEmpty) {
          res += SQL"""UPDATE prelevements SET #${sample.mkString(",")} WHERE codequalitometre=${input.qualitometerId} AND codeoperation=${input.operationId}""".executeUpdate()
        }
        // An unnamed savepoint isolates the analysis update, so a failure in it leaves this
        // input's operation and sample updates in place.
        val save = c.setSavepoint()
        Try {
          // Only the analyses of one sample are updated: the subquery takes the first prelevements
          // row of the operation, with LIMIT 1 and no ordering.
          SQL"""UPDATE #${analysisTable(input.qualitometerCode.replace('-', '_').replace('/', '_').replace(' ', '_'))} SET #${analysis.mkString(",")}
                     WHERE numprelevement=(SELECT numprelevement FROM prelevements WHERE codequalitometre=${input.qualitometerId} AND codeoperation=${input.operationId} LIMIT 1)""".executeUpdate()
        } match {
          case Success(value) => c.releaseSavepoint(save)
            res += value
          // The failure is written to standard output and rolled back to the savepoint; nothing is
          // added to res for the analyses.
          case Failure(e) =>
            println("error on analysis")
            println(e.getMessage)
            c.rollback(save)
        }
        res
      }.sum
    }
  }

  /**
   * Stamps an operation with the current time and the user. It takes the caller's implicit
   * connection, so the stamp belongs to the caller's transaction.
   */
  override def setUpdateDateAndLogin(qualitometer : Double, operationId: Double, user: String)(implicit c: Connection) : Int =
      SQL"UPDATE qualitometres_points_operations SET datemaj=${new DateTime().toDate}, loginmaj=$user WHERE codequalitometre=$qualitometer AND codeoperation=$operationId".executeUpdate()

  /**
   * Lists a station's operations joined with their samples and analysis summaries. The codebss is
   * read on its own connection first. When there is none, or when the query fails, for example
   * because the analysis table is missing, the method returns an empty Seq.
   */
  override def getAllOperationWithSampleFromQualitometerId(qualitometerId: Double): Seq[OperationWithSampleAndAnalysis] = {
    val codeBss = database.withConnection { implicit c =>
      SQL"""select codebss from qualitometres where codequalitometre = $qualitometerId""".as(scalar[String].singleOpt)
    }
    codeBss match {
      case Some(bss) => {
        // The same '-', '/' and ' ' to '_' replacement as elsewhere builds the analyses_ suffix,
        // which is spliced unquoted into the query.
        val code = bss
          .replace('-', '_')
          .replace('/', '_')
          .replace(' ', '_')

        database.withTransaction { implicit c =>
          // The savepoint lets a failure of the large query be rolled back without an exception
          // escaping the transaction block.
          val save = c.setSavepoint()
          Try {
            // The inner join with prelevements drops operations that have no sample and gives one
            // row per sample. Producer falls back from distinct analysis producers, to the
            // sample's main producer, to the operation's producer, to an empty array. Support
            // falls back from the operation's, to the sample's, to the most frequent support in
            // the analyses. The lab falls back from analysis labs, to the sample's lab, to an
            // empty array. The left joins are chained on a_qualif and a_prod, so when those are
            // null the later joins are null too. RANK keeps every tied top support, and each tie
            // yields its own row.
            SQL"""select ope.codeoperation,
                      ope.codequalitometre,
                      ope.datedebut,
                      coalesce(ope.heuredebut, '1899-12-30 00:00:00.000000') as heuredebut,
                      datefin,
                      heurefin,
                      longeur,
                      largeurmoyenne,
                      interpretation,
                      qualification,
                      statut,
                      commentaires,
                      modeconservationprincipal,
                      modeconservationsecondaire,
                      superficiemouillee,
                      situationparticuliere,
                      codepoint,
                      codedeterminateur,
                      case
                      	when a_prod.codeproducteur is not null then a_prod.codeproducteur
                      	when prel.codeproducteurprincipal is not null then array[cast(prel.codeproducteurprincipal as double precision)]
                      	when ope.codeproducteur is not null then array[cast(ope.codeproducteur as double precision)]
                      	else array[]::double precision[]
                      end as codeproducteur,
                      codepreleveur,
                      coalesce(cast(supportbiologique as double precision), coalesce(cast(prel.codesupportprincipal as double precision), cast(a_support.codesupport as double precision))) as supportbiologique,
                      protocolebiologique,
                      vitesse,
                      ombrag,
                      continu,
                      ope.commentaireresultat,
                      microprelevement,
                      saisonnalite,
                      localisation,
                      contactproducteur,
                      contactpreleveur,
                      contactdeterminateur,
                      methodeanalyse,
                      ope.accreditation,
                      bancarisationautorise,
                      codecampagne,
                      ope.datemaj,
                      ope.loginmaj,
                      referenceproducteurprincipal,
                      case
                      	when a_labo.codelabo is not null then a_labo.codelabo
                      	when prel.codelaboprincipal is not null then array[cast(prel.codelaboprincipal as double precision)]
                      	else array[]::double precision[]
                      end as codelaboprincipal,
                      numlaboprincipal,
                      referencelaboprincipal,
                      codefractionprincipal,
                      a_qualif.nb_ana_correcte,
                      a_qualif.nb_ana_incorrecte,
                      a_qualif.nb_ana_incertaine,
                      a_qualif.nb_ana_non_qualifie
                from qualitometres_points_operations as ope
                join prelevements as prel
                	on (ope.codeoperation = prel.codeoperation and ope.codequalitometre = prel.codequalitometre)
                left join (select a.numprelevement,
                    count(*) filter (where a.codequalification = '1') as nb_ana_correcte,
                    count(*) filter (where a.codequalification = '2') as nb_ana_incorrecte,
                    count(*) filter (where a.codequalification = '3') as nb_ana_incertaine,
                    count(*) filter (where a.codequalification = '4' or a.codequalification is null or a.codequalification = '0') as nb_ana_non_qualifie
                  from analyses_#$code a group by a.numprelevement) a_qualif
						    on(a_qualif.numprelevement = prel.numprelevement)
						    left join (
                  select a.numprelevement, array_agg(distinct cast(a.codeproducteur as double precision)) as codeproducteur
                    from analyses_#$code a
                    where a.codeproducteur is not null
                    group by a.numprelevement
                  ) a_prod
						    on(a_prod.numprelevement = prel.numprelevement and a_prod.numprelevement = a_qualif.numprelevement)
                left join (
                  SELECT numprelevement, codesupport
                    FROM (
                       SELECT numprelevement, codesupport, cnt,
                              RANK() OVER (PARTITION BY numprelevement
                                           ORDER BY cnt DESC) AS rn
                       FROM (
                          SELECT numprelevement, codesupport, COUNT(numanalyse) AS cnt
                          FROM analyses_#$code
                          GROUP BY numprelevement, codesupport ) t
                    ) s
                    WHERE s.rn = 1
                  ) a_support
						    on(a_support.numprelevement = prel.numprelevement and a_support.numprelevement = a_qualif.numprelevement and a_support.numprelevement = a_prod.numprelevement)
						    left join (
                  select a.numprelevement, array_agg(distinct cast(a.codelabo as double precision)) as codelabo
                    from analyses_#$code a
                    where a.codelabo is not null
                    group by a.numprelevement
                  ) a_labo
                on(a_labo.numprelevement = prel.numprelevement and a_labo.numprelevement = a_qualif.numprelevement
                and a_labo.numprelevement = a_prod.numprelevement and a_labo.numprelevement = a_support.numprelevement)
                where ope.codequalitometre=$qualitometerId""".as(OperationWithSampleAndAnalysis.parser.*)
          } match {
            // On success the savepoint is released and the parsed rows are returned.
            case Success(value) => {
              c.releaseSavepoint(save)
              value
            }
            // On failure the transaction is rolled back to the savepoint, and an empty Seq is
            // returned instead of an error.
            case Failure(_) =>
              c.rollback(save)
              Seq()
          }
        }
      }
      // No codebss row for the station means no analysis table can be named, so an empty Seq is
      // returned without running the query.
      case None => Seq()
    }
  }
}
