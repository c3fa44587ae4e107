/*
 * Models one row of qualitometres_points_operations in which any column may be null, and gives the
 * three ways such a row enters or leaves the program. A Jsonx format, also exposed as
 * operationReads, handles whole operation objects. idReads handles the pair of keys that names one
 * operation, and an anorm row parser handles query results. The parser reads 38 columns by name,
 * and the pattern in its map rebuilds the case class from them by position, so the class, the get
 * chain and both halves of the match must change together and keep one order.
 */
package model

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * An operation as read from qualitometres_points_operations, every column optional. Its fields are
 * the first 38 of domain.output.OperationWithSample, with the same names and types.
 */
case class OperationSieau(id: Option[Double],
                          qualitometer: Option[Double],
                          dateStart: Option[DateTime],
                          hourStart: Option[DateTime],
                          dateEnd: Option[DateTime],
                          hourEnd: Option[DateTime],
                          length: Option[Double],
                          averageWidth: Option[Double],
                          interpretation: Option[String],
                          qualification: Option[Double],
                          status: Option[Double],
                          comment: Option[String],
                          principalConservationMode: Option[Double],
                          secondConservationMode: Option[Double],
                          wetArea: Option[Double],
                          particularSituation: Option[Double],
                          point: Option[Double],
                          determiner: Option[Double],
                          producer: Option[Double],
                          sampler: Option[Double],
                          support: Option[Double],
                          biologicalProtocol: Option[Double],
                          speed: Option[String],
                          shady: Option[Double],
                          continue: Option[String],
                          resultComment: Option[String],
                          microSampling: Option[String],
                          seasonality: Option[Double],
                          localization: Option[String],
                          producerContact: Option[Double],
                          samplerContact: Option[Double],
                          determinerContact: Option[Double],
                          analysisMethod: Option[Int],
                          accreditation: Option[String],
                          bankingAuthorization: Option[String],
                          campaignCode: Option[Double],
                          majDate: Option[DateTime],
                          majLogin: Option[String])

/**
 * The companion holds only vals, so each reader, writer and parser is built once and shared;
 * operationReads is the same object as format, typed so that only its reading side shows.
 */
object OperationSieau {
  // More than 22 fields, so the format comes from Jsonx; None fields are left out on write
  implicit val format: Format[OperationSieau] = Jsonx.formatCaseClass[OperationSieau]

  // An operation object with the keys of the fields above, all optional
  val operationReads: Reads[OperationSieau] = format

  /**
   * Reads {"qualitometerId": 3, "operationId": 12} into (3, 12.0); qualitometerId must be a whole
   * number.
   */
  val idReads: Reads[(Int, Double)] = (
    (JsPath \ "qualitometerId").read[Int] and
      (JsPath \ "operationId").read[Double]
    ).tupled

  // The same columns as model.Operation.parser, in the order of the fields above
  val parser: RowParser[OperationSieau] = {
    // Every column is read as an Option, so a SQL null gives None for that field instead of
    // failing the row. A column name absent from the result set makes the whole row fail, so any
    // query using this parser must select all 38 names exactly as written here, longeur and ombrag
    // included.
    get[Option[Double]]("codeoperation") ~
      get[Option[Double]]("codequalitometre") ~
      get[Option[DateTime]]("datedebut") ~
      get[Option[DateTime]]("heuredebut") ~
      get[Option[DateTime]]("datefin") ~
      get[Option[DateTime]]("heurefin") ~
      get[Option[Double]]("longeur") ~
      get[Option[Double]]("largeurmoyenne") ~
      get[Option[String]]("interpretation") ~
      get[Option[Double]]("qualification") ~
      get[Option[Double]]("statut") ~
      get[Option[String]]("commentaires") ~
      get[Option[Double]]("modeconservationprincipal") ~
      get[Option[Double]]("modeconservationsecondaire") ~
      get[Option[Double]]("superficiemouillee") ~
      get[Option[Double]]("situationparticuliere") ~
      get[Option[Double]]("codepoint") ~
      get[Option[Double]]("codedeterminateur") ~
      get[Option[Double]]("codeproducteur") ~
      get[Option[Double]]("codepreleveur") ~
      get[Option[Double]]("supportbiologique") ~
      get[Option[Double]]("protocolebiologique") ~
      get[Option[String]]("vitesse") ~
      get[Option[Double]]("ombrag") ~
      get[Option[String]]("continu") ~
      get[Option[String]]("commentaireresultat") ~
      get[Option[String]]("microprelevement") ~
      get[Option[Double]]("saisonnalite") ~
      get[Option[String]]("localisation") ~
      get[Option[Double]]("contactproducteur") ~
      get[Option[Double]]("contactpreleveur") ~
      get[Option[Double]]("contactdeterminateur") ~
      get[Option[Int]]("methodeanalyse") ~
      get[Option[String]]("accreditation") ~
      get[Option[String]]("bancarisationautorise") ~
      get[Option[Double]]("codecampagne") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj") map {
      // The ~ chain nests pairs from the left, so this pattern binds the 38 values purely by
      // position: the 25th value, from continu, lands in continueField whatever that name is.
      // Swapping two names of the same type would compile and silently move data between fields.
      case id ~ qualitometer ~ dateStart ~ hourStart ~ dateEnd ~ hourEnd ~ length ~ averageWidth ~ interpretation ~
        qualification ~ status ~ comment ~ principalConservationMode ~ secondConservationMode ~ wetArea ~
        particularSituation ~ point ~ determiner ~ producer ~ sampler ~ support ~ biologicalProtocol ~ speed ~ shady ~
        continueField ~ resultComment ~ microSampling ~ seasonality ~ localization ~ producerContact ~ samplerContact ~
        determinerContact ~ analysisMethod ~ accreditation ~ bankingAuthorization ~ campaignCode ~ majDate ~ majLogin =>
        // The constructor is called positionally too, so this argument list follows the field
        // order of the case class rather than the SQL; here the two orders match.
        OperationSieau(id, qualitometer, dateStart, hourStart, dateEnd, hourEnd, length, averageWidth, interpretation,
          qualification, status, comment, principalConservationMode, secondConservationMode, wetArea,
          particularSituation, point, determiner, producer, sampler, support, biologicalProtocol, speed, shady,
          continueField, resultComment, microSampling, seasonality, localization, producerContact, samplerContact,
          determinerContact, analysisMethod, accreditation, bankingAuthorization, campaignCode, majDate, majLogin)
    }
  }
}
