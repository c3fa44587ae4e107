/*
 * Holds a stored superposition both as the SuperpositionInput the handlers exchange and as a row
 * of qualitometres_superpositions. The companion's toSuperposition turns an input into a row, the
 * instance method turns a row back into an input, and parser reads rows by column name. The start
 * and end dates change type on the way, Joda DateTime in the input and java.util.Date in the row,
 * while updateDate stays a DateTime. Three Reads pick the code, the user and the input out of
 * request JSON.
 */
package domain

import java.util.Date

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import domain.input.SuperpositionInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * A row of qualitometres_superpositions: the fields of SuperpositionInput that the table stores,
 * with the same names and types, except startDate and endDate, which are java.util.Date so that
 * AnormSuperpositionDao can bind them as they are.
 */
case class Superposition(listType: Option[Double],
                         listCode: Option[Double],
                         title: Option[String],
                         startDate: Option[Date],
                         endDate: Option[Date],
                         horizon: Option[Double],
                         grouping: Option[Double],
                         parameter: Option[String],
                         unit: Option[String],
                         thresholdType: Option[Double],
                         displayType: Option[Double],
                         categoryList: Option[Double],
                         researchType: Option[Double],
                         threshold: Option[Double],
                         selection: Option[String],
                         dataSupThreshold: Option[String],
                         status: Option[String],
                         qualification: Option[String],
                         support: Option[String],
                         stage: Option[Double],
                         protocol: Option[String],
                         producer: Option[Double],
                         updateLogin: Option[String],
                         updateDate: Option[DateTime],
                         filterCode: Option[String],
                         laboratoryCode: Option[Double],
                         network: Option[String],
                         qualitometerId: Option[Int],
                         stationType: Option[Int]) {

  // The input the handlers answer; thresholdLevel, quantificationControl and method are not stored
  def toSuperposition: SuperpositionInput = SuperpositionInput(listType, listCode, title,
    startDate.map(new DateTime(_)), endDate.map(new DateTime(_)), horizon, grouping, parameter, unit, thresholdType,
    displayType, categoryList, researchType, threshold, None, selection, dataSupThreshold, None, status,
    qualification, support, stage, protocol, producer, updateLogin, updateDate, filterCode, laboratoryCode, network,
    qualitometerId, stationType, None)
}

/**
 * These Reads are not implicit, so a caller must name the one it wants, as in
 * json.validate(Superposition.superpositionRead).
 */
object Superposition {
  // Reads {"user": "login"}
  val superpositionUserRead: Reads[String] = (JsPath \ "user").read[String]

  // Reads {"code": 12} into 12.0
  val superpositionRead: Reads[Double] = (JsPath \ "code").read[Double]

  // Reads {"code": 12, "user": "login", "superpositionInput": {...}}
  val superpositionInputRead: Reads[(Double, String, SuperpositionInput)] = (
    (JsPath \ "code").read[Double] and
      (JsPath \ "user").read[String] and
      (JsPath \ "superpositionInput").read[SuperpositionInput]
    ).tupled

  // The superposition stored for an input; its list code is the given code
  def toSuperposition(input: SuperpositionInput, code: Option[Double] = None): Superposition = Superposition(
    input.listType, code, input.title, input.startDate.map(_.toDate), input.endDate.map(_.toDate), input.horizon,
    input.grouping, input.parameter, input.unit, input.thresholdType, input.displayType, input.categoryList,
    input.researchType, input.threshold, input.selection, input.dataSupThreshold, input.status, input.qualification,
    input.support, input.stage, input.protocol, input.producer, input.updateLogin, input.updateDate,
    input.filterCode, input.laboratoryCode, input.network, input.qualitometerId, input.stationType)

  /**
   * Every column is read as an Option, so a null gives None; only a column missing from the result
   * set fails the parse. A row read here and turned back into an input has None for
   * thresholdLevel, quantificationControl and method, whatever was sent when it was written.
   */
  val parser: RowParser[Superposition] = {
    // Columns map to fields in declaration order, some under different names: typedonnees to
    // researchType, regroupement to grouping, phase to stage, donneesupseuil to dataSupThreshold,
    // codefiltre to filterCode.
    get[Option[Double]]("typeliste") ~
      get[Option[Double]]("codeliste") ~
      get[Option[String]]("titre") ~
      get[Option[Date]]("datedebut") ~
      get[Option[Date]]("datefin") ~
      get[Option[Double]]("horizon") ~
      get[Option[Double]]("regroupement") ~
      get[Option[String]]("parametre") ~
      get[Option[String]]("unite") ~
      get[Option[Double]]("typeseuil") ~
      get[Option[Double]]("typeaffichage") ~
      get[Option[Double]]("categorieliste") ~
      get[Option[Double]]("typedonnees") ~
      get[Option[Double]]("seuil") ~
      get[Option[String]]("selection") ~
      get[Option[String]]("donneesupseuil") ~
      get[Option[String]]("statut") ~
      get[Option[String]]("qualification") ~
      get[Option[String]]("support") ~
      get[Option[Double]]("phase") ~
      get[Option[String]]("protocole") ~
      get[Option[Double]]("producteur") ~
      get[Option[String]]("loginmaj") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("codefiltre") ~
      get[Option[Double]]("codelabo") ~
      get[Option[String]]("codereseau") ~
      get[Option[Int]]("codequalitometre") ~
      get[Option[Int]]("typestation") map {
      // The pattern binds all 29 values by position. A column added to the chain must be added at
      // the same place here and in the constructor call, or the types no longer line up.
      case listType ~ listCode ~ title ~ startDate ~ endDate ~ horizon ~ grouping ~ parameter ~ unit ~ thresholdType ~
        displayType ~ categoryList ~ researchType ~ threshold ~ selection ~ dataSupThreshold ~ status ~ qualification ~
        support ~ stage ~ protocol ~ producer ~ updateLogin ~ updateDate ~ filterCode ~ laboratoryCode ~ network ~
        qualitometerId ~ stationType =>
        // qualitometerId and stationType come from codequalitometre and typestation as Int, while
        // the list, producer and laboratory codes are read as Double.
        Superposition(listType, listCode, title, startDate, endDate, horizon, grouping, parameter, unit, thresholdType,
          displayType, categoryList, researchType, threshold, selection, dataSupThreshold, status, qualification,
          support, stage, protocol, producer, updateLogin, updateDate, filterCode, laboratoryCode, network,
          qualitometerId, stationType)
    }
  }
}
