/*
 * Defines the operation record and converts it to and from storage and JSON. The case class keeps
 * a handful of required values, such as an id, start date, qualitometer and point, and leaves
 * every other field optional with a default of None. The companion's Anorm parser turns a database
 * row into an Operation by reading the columns in the same order as the constructor parameters.
 * The JSON writer serialises whole operations, while the two readers only pull ids out of incoming
 * JSON and never build an Operation.
 */
package model

import ai.x.play.json.Jsonx
import anorm.RowParser
import anorm.SqlParser.get
import org.joda.time.DateTime

import anorm.~
import play.api.libs.json._

/*
 * Model of Operation
 */
case class Operation( id: Double,
                      dateStart: DateTime,
                      hourStart: Option[DateTime] = None,
                      dateEnd: Option[DateTime] = None,
                      hourEnd: Option[DateTime] = None,
                      qualitometer: Double,
                      point: Double,
                      qualification: Option[Double] = None,
                      status: Option[Double] = None,
                      support: Option[Double] = None,
                      producer: Option[Double] = None,
                      sampleCode: Option[Double] = None,
                      determinerCode: Option[Double] = None,
                      comment: Option[String] = None,
                      length: Option[Double] = None,
                      mediumWidth: Option[Double] = None,
                      interpretation: Option[String] = None,
                      methodOfPrincipalConservation: Option[Double] = None,
                      methodOfSecondConservation: Option[Double] = None,
                      wettedArea: Option[Double] = None,
                      particularSituation: Option[Double] = None,
                      biologicalProtocol: Option[Double] = None,
                      speed: Option[String] = None,
                      shady: Option[Double] = None,
                      continu: Option[String] = None,
                      resultComment: Option[String] = None,
                      microSampling: Option[String] = None,
                      seasonality: Option[Double] = None,
                      localization: Option[String] = None,
                      producerContactCode: Option[Double] = None,
                      sampleContactCode: Option[Double] = None,
                      determinerContactCode: Option[Double] = None,
                      analyseMethod: Option[Int] = None,
                      accredation: Option[String] = None,
                      authorizationBanking: Option[String] = None,
                      campaignCode: Option[Double] = None,
                      majDate: Option[DateTime] = None,
                      majLogin: Option[String] = None )

/**
 * Holds the conversions for Operation; the functional syntax import is what allows `and` and
 * `tupled` in the readers below.
 */
object Operation {
  import play.api.libs.json.Reads._
  import play.api.libs.functional.syntax._
  
  // Json serialization Scala <-> JSON (more than 22 fields, so built by Jsonx; null fields are left out on write)
  implicit val operationWrites: Writes[Operation] = Jsonx.formatCaseClass[Operation]
  
  /**
   * Four columns are read as plain types: codeoperation, datedebut, codequalitometre and
   * codepoint. If any of them is null or absent, parsing that row fails; every column read as an
   * Option gives None for SQL null instead.
   */
  val parser: RowParser[Operation] = {
      // Each `~` nests the previous result, so the chain yields one left-nested value whose order
      // must match the pattern below exactly.
      get[Double]("codeoperation") ~
      get[DateTime]("datedebut") ~
      get[Option[DateTime]]("heuredebut") ~
      get[Option[DateTime]]("datefin") ~
      get[Option[DateTime]]("heurefin") ~
      get[Double]("codequalitometre") ~
      get[Double]("codepoint") ~
      get[Option[Double]]("qualification") ~
      get[Option[Double]]("statut") ~
      get[Option[Double]]("supportbiologique") ~
      get[Option[Double]]("codeproducteur") ~
      get[Option[Double]]("codepreleveur") ~
      get[Option[Double]]("codedeterminateur") ~
      get[Option[String]]("commentaires") ~
      get[Option[Double]]("longeur") ~
      get[Option[Double]]("largeurmoyenne") ~
      get[Option[String]]("interpretation") ~
      get[Option[Double]]("modeconservationprincipal") ~
      get[Option[Double]]("modeconservationsecondaire") ~
      get[Option[Double]]("superficiemouillee") ~
      get[Option[Double]]("situationparticuliere") ~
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
      // Values are bound by position, not by column name. Moving a `get` without also moving its
      // pattern name still compiles when the types agree, as with two Option[Double] columns, and
      // quietly puts values in the wrong fields.
      case id~dateStart~hourStart~dateEnd~hourEnd~qualitometer~point~qualification~status~support~producer~sampleCode~determinerCode~comment~length~mediumWidth~interpretation~methodOfPrincipalConservation~methodOfSecondConservation~wettedArea~particularSituation~biologicalProtocol~speed~shady~continu~resultComment~microSampling~seasonality~localization~producerContactCode~sampleContactCode~determinerContactCode~analyseMethod~accredation~authorizationBanking~campaignCode~majDate~majLogin =>
      // The constructor is also positional, so this argument order must follow both the pattern
      // and the case class parameters.
      Operation(id, dateStart, hourStart, dateEnd, hourEnd, qualitometer, point, qualification, status, support, producer, sampleCode, determinerCode, comment, length, mediumWidth, interpretation, methodOfPrincipalConservation, methodOfSecondConservation, wettedArea, particularSituation, biologicalProtocol, speed, shady, continu, resultComment, microSampling, seasonality, localization, producerContactCode, sampleContactCode, determinerContactCode, analyseMethod, accredation, authorizationBanking, campaignCode, majDate, majLogin)
    }
  }
  
  /**
   * Despite its name, this reader gives an (Int, Int) pair rather than an Operation. For example,
   * {"id": 3, "code": 7} gives (3, 7). It returns a JsError if either key is missing or does not
   * hold an integer.
   */
  implicit val operationReads: Reads[(Int, Int)] = (
    (JsPath \ "id").read[Int] and
    (JsPath \ "code").read[Int]
  ).tupled
  
  /**
   * This reader is not implicit, so callers must pass it explicitly. For example, {"id": 12} gives
   * 12.0.
   */
  val qualitometerReads: Reads[Double] = (
    (JsPath \ "id").read[Double]
  )
  
}
