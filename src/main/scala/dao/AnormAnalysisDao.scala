/*
 * Stores and reads water-quality analyses, each monitoring station having its own table whose name
 * is "analyses_" plus a suffix built from the station code. Nearly every method turns the code
 * into that suffix the same way, and the write paths call createTableIfNotPresent first so the
 * table exists before they insert. New analysis ids are one more than the table's current maximum,
 * read on the same connection just before the insert. Lookups of the station code in qualitometres
 * and of samples in prelevements link a station id or an operation to its analyses table. Reads
 * mostly swallow errors into empty results, while the two update methods print the error and
 * rethrow it.
 */
package dao

import java.sql.Connection
import java.util.Date
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.itf.AnalysisDao
import domain.input.AnalysisInput
import domain.output.{IndicatorResultOutput, OperationWithSample}
import fr.aquasys.daeau.quality.model.Qualitometer
import model.{Analysis, OperationSieau, Sample}
import play.api.db.Database
import utils.AbstractDao

import scala.util.Try

/**
 * Every call opens its own connection or transaction from the injected Database, except
 * updateWithOperationWC, which runs on the connection its caller passes in.
 */
class AnormAnalysisDao @Inject()(database: Database) extends AnalysisDao {

  /**
    * Insert a sequence of analysis
    *
    * @param bssCode     The unique code of the analysis station
    * @param analysisSeq The sequence of analysis
    */
  override def insert(bssCode: String, analysisSeq: Seq[Analysis]): Unit = {
    // An empty sequence does nothing: no table is created and no query is run, which also keeps
    // analysisSeq.head below from failing.
    if (analysisSeq.nonEmpty) {
      // Hyphens, slashes and spaces become underscores, and tableSuffix then maps any other
      // character that is not a letter, digit or underscore to an underscore, so "AB-12/3 x" gives
      // the table analyses_AB_12_3_x.
      val code = bssCode.replace('-', '_').replace('/', '_').replace(' ', '_')
      createTableIfNotPresent(code)

      database.withConnection(implicit c => {
        // The first new id is the table's highest numanalyse plus one, and coalesce makes an empty
        // table start at 1.
        var idAnalysis: Double = SQL("select coalesce(max(numanalyse),0) from analyses_" + tableSuffix(code)).as(double("coalesce").single) + 1

        BatchSql(AbstractDao.getStringInsert("analyses_" + tableSuffix(code),
          List("numanalyse", "numprelevement", "codequalitometre", "dateanalyse", "heureanalyse",
            "codeproducteur", "codelabo", "accreditation", "resultat", "codeparametre", "codeunite",
            "coderemarque", "codelieu", "codedifficulte", "codequalification", "codemethode",
            "codefraction", "codemethodefraction", "codesupport", "statutmesure", "commentaireanalyse",
            "commentaireresultat", "numechantillon", "incertitudeanalytique", "codesolvant", "resultatref",
            "limitequantification", "limitedetection", "seuilsaturation"))
          , getNamedParameter(analysisSeq.head, idAnalysis), analysisSeq.tail.map { analysis =>
            // The map runs in sequence order, so ids rise by one per analysis; with a current
            // maximum of 7 and three analyses, the head gets 8 and the two others 9 and 10.
            idAnalysis = idAnalysis + 1
            // Each parameter set must name the same columns as the list given to getStringInsert,
            // since every row of the batch is bound through those names.
            getNamedParameter(analysis, idAnalysis)
          }: _*).execute()
      })
    }
  }

  /**
    * Create an analysis from parameters
    *
    * @param bssCode        The unique code of the analysis station
    * @param qualitometerId The qualitometer id in database
    * @param sampleId       The sample id in database
    * @param analysis       The analysis object containing parameters
    * @return The new analysis id and the number of inserted rows
    */
  override def create(bssCode: String, qualitometerId: Double, sampleId: Double, analysis: AnalysisInput): (Double, Int) = {
    // The same code normalisation as insert, so both methods write to the same station table.
    val stationCode = bssCode.replace('-', '_').replace('/', '_').replace(' ', '_')
    createTableIfNotPresent(stationCode)

    // The max-id read and the insert share one transaction, so a failing insert leaves nothing
    // behind and the id returned is the one the row was written with.
    database.withTransaction(implicit c => {
      // An empty table gives 0 here, so the first analysis created there gets id 1.
      val newId = SQL"select coalesce(max(numanalyse), 0) from analyses_#${tableSuffix(stationCode)}".as(scalar[Double].single) + 1

      val res = SQL"""
                insert into analyses_#${tableSuffix(stationCode)} (
                    numanalyse,
                    numprelevement,
                    codequalitometre,
                    dateanalyse,
                    heureanalyse,
                    codeproducteur,
                    codelabo,
                    accreditation,
                    resultat,
                    codeparametre,
                    codeunite,
                    coderemarque,
                    codelieu,
                    codedifficulte,
                    codequalification,
                    codemethode,
                    codefraction,
                    codemethodefraction,
                    codesupport,
                    statutmesure,
                    commentaireanalyse,
                    commentaireresultat,
                    numechantillon,
                    incertitudeanalytique,
                    codesolvant,
                    volumefiltre,
                    resultatref,
                    limitequantification,
                    limitedetection,
                    seuilsaturation
                ) values (
                    $newId,
                    $sampleId,
                    $qualitometerId,
                    ${analysis.dateStart.map(_.toDate)},
                    ${analysis.hourStart.map(_.toDate)},
                    ${analysis.producerId},
                    ${analysis.laboratoryId},
                    ${analysis.accreditation},
                    ${analysis.measure},
                    ${analysis.parameter},
                    ${analysis.unit},
                    ${analysis.remarkCode},
                    ${analysis.localization},
                    ${analysis.trouble},
                    ${analysis.qualification},
                    ${analysis.method},
                    ${analysis.fractionCode},
                    ${analysis.methodFraction},
                    ${analysis.support},
                    ${analysis.status},
                    ${analysis.commentAnalysis},
                    ${analysis.commentResult},
                    ${analysis.sampleNumber},
                    ${analysis.uncertainty},
                    ${analysis.solventCode},
                    ${analysis.volumeFilter},
                    ${analysis.resultRef},
                    ${analysis.quantificationLimit},
                    ${analysis.detectionLimit},
                    ${analysis.saturationThreshold}
                )
            """.executeUpdate()
      (newId, res)
    })
  }

  /**
    * Delete an analysis from its unique id
    *
    * @param idStation id of table station
    * @param idOperation id of table operation
    * @param idAnalysis id of table analyse
    * @return [[Int]] The number of deleted rows
    */
  override def delete(idStation: Double, idOperation: Double, idAnalysis: Double): Int = {
    // The station id is first mapped to its codebss, because the analyses table is named after
    // that code and not after the id.
    database.withConnection(implicit c => {
      val code = SQL"select codebss from qualitometres where codequalitometre=$idStation".as(scalar[String].singleOpt)

      // A station id with no codebss deletes nothing and returns 0 without touching any analyses
      // table.
      if (code.isDefined) {
        // Only the analysis whose id matches and whose sample is the one recorded for this
        // operation at this station is removed.
        SQL"""
                    DELETE
                    FROM analyses_#${tableSuffix(code.get)}
                    WHERE numprelevement =
                          (SELECT numprelevement FROM prelevements WHERE codeoperation = $idOperation AND prelevements.codequalitometre = $idStation)
                      and numanalyse = $idAnalysis
                """.executeUpdate()
      } else {
        // Zero rows deleted, the same result as when the station exists but no analysis matches.
        0
      }
    })
  }

  /**
   * Builds the named parameters for one row of the batch insert, its names matching the column
   * list in insert one for one.
   */
  private def getNamedParameter(analysis: Analysis, idAnalysis: Double): Seq[NamedParameter] = {
    // Date and hour are converted to java.util.Date so they bind to the timestamp columns; an
    // absent value binds as null.
    val analysisDate: Option[Date] = analysis.dateStart.map(_.toDate)
    val analysisHour: Option[Date] = analysis.hourStart.map(_.toDate)

    // The id passed in is used as numanalyse, so it is the caller that decides the numbering.
    Seq[NamedParameter](
      "numanalyse" -> idAnalysis,
      "numprelevement" -> analysis.sample,
      "codequalitometre" -> analysis.stationId,
      "dateanalyse" -> analysisDate,
      "heureanalyse" -> analysisHour,
      "codeproducteur" -> analysis.producerId,
      "codelabo" -> analysis.laboratoryId,
      "accreditation" -> analysis.accreditation,
      "resultat" -> analysis.measure,
      "codeparametre" -> analysis.parameter,
      "codeunite" -> analysis.unit,
      "coderemarque" -> analysis.remarkCode,
      "codelieu" -> analysis.localization,
      "codedifficulte" -> analysis.trouble,
      "codequalification" -> analysis.qualification,
      "codemethode" -> analysis.method,
      "codefraction" -> analysis.fractionCode,
      "codemethodefraction" -> analysis.methodFraction,
      "codesupport" -> analysis.support,
      "statutmesure" -> analysis.status,
      "commentaireanalyse" -> analysis.commentAnalysis,
      "commentaireresultat" -> analysis.commentResult,
      "numechantillon" -> analysis.sampleNumber,
      "incertitudeanalytique" -> analysis.uncertainty,
      "codesolvant" -> analysis.solventCode,
      "resultatref" -> analysis.resultRef,
      "limitequantification" -> analysis.quantificationLimit,
      "limitedetection" -> analysis.detectionLimit,
      "seuilsaturation" -> analysis.saturationThreshold)
  }

  /**
   * Keeps only letters, digits and underscores, so whatever code is given, the result can be
   * spliced into a table name.
   */
  private def tableSuffix(code: String): String =
    // \p{L} and \p{N} accept letters and digits of any script, so accented letters are kept as
    // they are.
    code.replaceAll("[^\\p{L}\\p{N}_]", "_")

  /**
   * Normalises the code the same way as the public methods before probing, so a given station
   * always maps to the same table.
   */
  override protected def createTableIfNotPresent(bssCode: String): Unit = {
    val code = bssCode.replace('-', '_').replace('/', '_').replace(' ', '_')

    database.withConnection(implicit c => {
      // The probe query fails when the table does not exist, and any such failure leads to the
      // CREATE TABLE branch.
      Try(
        SQL"""select * from analyses_#${tableSuffix(code)}""".execute()
      ).toOption match {
        // The table answered the probe, so it is left as it is.
        case Some(_) => //Nothing to do
        case None =>
          // The new table also holds columns such as referenceproducteur, numlabo and profdebut,
          // which none of the writes in this class fill, so they stay null.
          SQL("CREATE TABLE analyses_" + tableSuffix(code) + "(numanalyse real,  numprelevement real,codequalitometre real, " +
            " dateanalyse timestamp without time zone,  heureanalyse timestamp without time zone,  " +
            "codeproducteur real,  referenceproducteur character varying(100),  codelabo real,  " +
            "numlabo character varying(20),  referencelabo character varying(100),  accreditation character varying(1),  " +
            "resultat real,  codeparametre character varying(5),  codeunite character varying(5),  " +
            "coderemarque character varying(2),  codelieu character varying(1),  codedifficulte character varying(1),  " +
            "codequalification character varying(1),  codemethode character varying(5),  codefraction character varying(5),  " +
            "codemethodefraction character varying(5),  codesupport character varying(5),  statutmesure character varying(1),  " +
            "commentaireanalyse text,  commentaireresultat text,  numechantillon integer,  incertitudeanalytique real,  " +
            "codesolvant character varying(5),  methodeextraction character varying(5),  rendementextraction real,  " +
            "volumefiltre real,  coderesponsable integer,  resultatref real,  limitequantification real,  limitedetection real," +
            "seuilsaturation real,  numoperation character varying(5),  numdossier character varying(5),  profdebut real,  " +
            "proffin real)").execute()
      }
    })
  }

  /**
   * Reads the analyses of several stations over one connection and concatenates them in the order
   * of the stations given.
   */
  override def getAll(stationsBss: Seq[String]): Seq[Analysis] = {
    database.withConnection(implicit c => {
       // flatMap joins each station's rows into a single sequence.
       stationsBss.flatMap(stationBss => {
        // The same code normalisation as insert, so these reads hit the tables written there.
        val bss = stationBss.replace('-', '_').replace('/', '_').replace(' ', '_')

        try {
          SQL"""select * from analyses_#${tableSuffix(bss)}""".as(Analysis.parser.*)
        } catch {
          // A station whose table is missing or cannot be read yields None, which flatMap drops,
          // so the other stations still return their rows.
          case _: Throwable =>
            None
        }
      })
    })
  }

  /**
   * Returns every analysis of one station, or an empty sequence when its table cannot be read.
   */
  override def getByStation(bssCode: String): Seq[Analysis] = {
    database.withConnection(implicit c => {
      val stationsBss = bssCode.replace('-','_').replace('/','_').replace(' ','_')
      try {
        SQL"""select * from analyses_#${tableSuffix(stationsBss)}""".as(Analysis.parser.*)
      } catch {
        case _: Throwable => Seq()
      }
    })
  }

  /**
   * Same as the one-argument form, but keeps only the analyses of the given sample.
   */
  override def getByStation(bssCode: String, sampleId: Double): Seq[Analysis] = {
    database.withConnection(implicit c => {
      val stationsBss = bssCode.replace('-','_').replace('/','_').replace(' ','_')
      try {
        SQL"""select * from analyses_#${tableSuffix(stationsBss)} where numprelevement=$sampleId""".as(Analysis.parser.*)
      } catch {
        case _: Throwable => Seq()
      }
    })
  }

  /**
   * No error handling here, so a missing table throws; singleOpt gives None when no row matches
   * and throws when more than one does.
   */
  override def get(bssCode: String, analysisId: Double, sampleId: Double): Option[Analysis] = {
    database.withConnection(implicit c => {
      val stationsBss = bssCode.replace('-','_').replace('/','_').replace(' ','_')
      SQL"""select * from analyses_#${tableSuffix(stationsBss)} where numanalyse=$analysisId and numprelevement=$sampleId"""
        .as(Analysis.parser.singleOpt)
    })
  }

  /**
   * Returns the ids of the qualitometers whose analyses table holds at least one row with any of
   * the given parameter codes.
   */
  override def getStationByParameters(qualitometers: Seq[Qualitometer], codes: Seq[String]): Seq[Double] = {

    // In LIKE, the underscore matches any single character and % matches any run of characters,
    // and the list below then leaves out the named reference tables that share the prefix.
    val likeTable = "analyses_%"
    val analyses = database.withConnection(implicit c => {
      SQL"""
                 SELECT table_name FROM information_schema.tables
                 WHERE table_name like '#$likeTable'
                 and table_name not in ('analyses_controles','analyses_fractions','analyses_supports'
                 ,'analyses_parametres_selections','analyses_seuils','analyses_parametres'
                 ,'analyses_parametres_selections_titre','analyses_unites','analyzes_seuils_stations')
            """.as(scalar[String].*)
    }).flatMap(a => {
      // Everything after the first underscore is kept, e.g. "analyses_0123_45" yields "0123_45". A
      // qualitometer is therefore kept only when its lowercased table suffix equals it.
      val parts = a.split("_", 2)
      // A table name with no underscore after it has no suffix and is skipped.
      if (parts.length > 1) {
        Some(parts(1))
      } else {
        None
      }
    })

    // With no station tables found, no counting query is run.
    if (analyses.isEmpty) {
      Seq()
    } else {
      // codes are inlined as SQL string literals, so embedded quotes are doubled
      val codesAsString = codes.map(code => "'" + code.replace("'", "''") + "'").mkString(",")
      // The counting queries for all stations run through a parallel collection that uses this one
      // connection, and .seq turns the result back into an ordinary sequence.
      database.withConnection(implicit c => {
        qualitometers
          .filter(q => analyses.contains(tableSuffix(q.code).toLowerCase))
          .par
          .flatMap(qualitometer => {
          // Uses tableSuffix alone, without the replace chain, and it gives the same suffix
          // because it also maps hyphens, slashes and spaces to underscores.
          val analysisTable = "analyses_" + tableSuffix(qualitometer.code)

          SQL"""
                     select count(*) from #$analysisTable where codeparametre in (#$codesAsString)
                    """.as(scalar[Int].single) match {
            // No row with those codes means the station is left out; any other count keeps its id.
            case 0 => None
            case _ => Some(qualitometer.id)
          }
        }).seq
      })
    }
  }

  /**
   * Looks up the analysis of one parameter in one sample; singleOpt throws if the sample holds
   * that parameter more than once.
   */
  override def getAnalysis(sampleId: Double, parameterCode: String, bssCode: String): Option[Analysis] = {
    database.withConnection(implicit c => {
      val stationsBss = bssCode.replace('-','_').replace('/','_').replace(' ','_')
      SQL"""select * from analyses_#${tableSuffix(stationsBss)} where numprelevement=$sampleId and codeparametre=$parameterCode"""
        .as(Analysis.parser.singleOpt)
    })
  }

  /**
   * For each parameter, returns its results from the samples whose start date equals the latest
   * start date that parameter has at qualitometer id.
   */
  override def getIndicatorResults(id: Int, bssCode: String, parameters: Seq[Int]): Seq[IndicatorResultOutput] = {
    // The whole loop runs in one transaction, and a failure on any parameter prints the error and
    // returns nothing for all of them.
    database.withTransaction(implicit c => {
      try {
        parameters.flatMap(parameter => {
          val code = bssCode.replace('-', '_').replace('/', '_').replace(' ', '_')
          // The inner select finds the latest sample date for this parameter at station id, and
          // the outer select keeps every result of that parameter whose sample starts on that
          // date, so two samples on the same date both appear.
          SQL"""select a.codequalitometre, codeparametre, resultat, codeunite, coderemarque, b.datedebut from analyses_#${tableSuffix(code)} a, prelevements b where a.codeparametre=${parameter.toString} and a.numprelevement = b.numprelevement and a.codequalitometre = b.codequalitometre and b.datedebut = (
                             select max(d.datedebut) from analyses_#${tableSuffix(code)} c, prelevements d where c.codeparametre=${parameter.toString} and c.codequalitometre=$id and c.numprelevement = d.numprelevement and c.codequalitometre = d.codequalitometre
                             )
                           """.as(IndicatorResultOutput.parser.*)
        })
      } catch {
        // The error is printed, and the empty result is the same as when no data exists.
        case e: Throwable => print(e)
          Seq()
      }
    })
  }

  /**
   * Runs on the caller's connection and opens no transaction, so commit and rollback belong to the
   * caller.
   */
  override def updateWithOperationWC(operation: OperationWithSample)(implicit c: Connection): Int = {
    // The three lookups give the table code, the stored sample and the stored operation; single
    // makes a missing operation throw right away.
    val codeBss = SQL"select codebss from qualitometres where codequalitometre=${operation.qualitometer}"
      .as(scalar[String].singleOpt)
    val prevSample = SQL"select * from prelevements where codeoperation=${operation.id} and codequalitometre=${operation.qualitometer}"
      .as(Sample.parser.singleOpt)
    val prevOperation = SQL"select * from qualitometres_points_operations where codeoperation=${operation.id} and codequalitometre=${operation.qualitometer}"
      .as(OperationSieau.parser.single)
    // Collects SET clauses only for fields that differ from the stored operation or sample, so an
    // unchanged operation leads to no update.
    var update = scala.collection.mutable.ListBuffer[String]()
    // Absent values compare as -1, so a producer going from None to Some(-1) or the reverse counts
    // as unchanged.
    if (prevOperation.producer.getOrElse(-1) == operation.producer.getOrElse(-1)) {
    } else if (operation.producer.isDefined) {
      update += "codeproducteur=" + operation.producer.get
    } else {
      update += "codeproducteur=null"
    }
    // The laboratory is compared only when a sample exists for this operation, since the previous
    // value is read from that sample.
    if (prevSample.isDefined && prevSample.get.labo.getOrElse(-1) != operation.laboratoryId.getOrElse(-1)) {
      if (operation.laboratoryId.isDefined) {
        update += "codelabo=" + operation.laboratoryId.get
      } else {
        update += "codelabo=null"
      }
    }
    if (prevOperation.status.getOrElse(-1) == operation.status.getOrElse(-1)) {
    } else if (operation.status.isDefined) {
      // Values are written as quoted text with the fraction dropped, so a status of 2.0 gives
      // statutmesure='2'.
      update += "statutmesure='" + operation.status.get.toInt + "'"
    } else {
      update += "statutmesure=null"
    }
    if (prevOperation.qualification.getOrElse(-1) == operation.qualification.getOrElse(-1)) {
    } else if (operation.qualification.isDefined) {
      update += "codequalification='" + operation.qualification.get.toInt + "'"
    } else {
      update += "codequalification=null"
    }
    if (prevOperation.support.getOrElse(-1) == operation.support.getOrElse(-1)) {
    } else if (operation.support.isDefined) {
      update += "codesupport='" + operation.support.get.toInt + "'"
    } else {
      update += "codesupport=null"
    }
    // The update runs only when something changed, the station has a code and a sample was found;
    // otherwise 0 is returned.
    if (update.nonEmpty && codeBss.nonEmpty && prevSample.nonEmpty) {
      try {
        // Every analysis of that sample in the station table gets the new values, not a single
        // row.
        SQL"""
                    UPDATE analyses_#${tableSuffix(codeBss.get)} SET
                        #${update.mkString(",")}
                    where numprelevement=${prevSample.get.id}
                """.executeUpdate()
      } catch {
        // The error is printed and thrown again, so the caller's transaction can roll back.
        case e: Throwable => println(e)
          throw e
      }
    } else {
      // Zero rows updated, whether nothing changed or the code or sample was not found.
      0
    }
  }

  /**
   * Replaces every stored field of one analysis, found by sample and id, and returns the number of
   * rows changed.
   */
  override def updateAnalysis(stationsBss: String, analysis: Analysis): Int = database.withConnection(implicit c => {
    // The given code goes straight to tableSuffix, so all characters other than letters, digits
    // and underscores become underscores, as in the other methods.
    try{
      SQL"""update analyses_#${tableSuffix(stationsBss)}
                set codequalitometre = ${analysis.stationId},
                	dateanalyse = ${analysis.dateStart.map(_.toDate)},
                	heureanalyse  = ${analysis.hourStart.map(_.toDate)},
                	codeproducteur = ${analysis.producerId},
                	codelabo = ${analysis.laboratoryId},
                	accreditation = ${analysis.accreditation},
                	resultat = ${analysis.measure},
                	codeparametre = ${analysis.parameter},
                	codeunite = ${analysis.unit},
                	coderemarque = ${analysis.remarkCode},
                	codelieu = ${analysis.localization},
                	codedifficulte = ${analysis.trouble},
                	codequalification = ${analysis.qualification},
                	codemethode = ${analysis.method},
                  codefraction = ${analysis.fractionCode},
                  codemethodefraction = ${analysis.methodFraction},
                  codesupport = ${analysis.support},
                  statutmesure = ${analysis.status},
                  commentaireanalyse = ${analysis.commentAnalysis},
                  commentaireresultat = ${analysis.commentResult},
                  numechantillon = ${analysis.sampleNumber},
                  incertitudeanalytique = ${analysis.uncertainty},
                  codesolvant = ${analysis.solventCode},
                  resultatref = ${analysis.resultRef},
                  limitequantification = ${analysis.quantificationLimit},
                  limitedetection = ${analysis.detectionLimit},
                  seuilsaturation = ${analysis.saturationThreshold},
                  volumefiltre = ${analysis.volumeFilter}
                where numprelevement = ${analysis.sample}
                and numanalyse = ${analysis.id}""".executeUpdate()
    } catch {
      // Any failure is printed and passed on to the caller.
      case e: Throwable => println(e)
      throw e
    }
  })
}
