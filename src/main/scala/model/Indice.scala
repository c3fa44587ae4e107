/*
 * Holds one row of ten optional values: nine numeric codes and measurements plus a text comment.
 * The values move between database rows and JSON. The Anorm parser maps the database's column
 * names onto the fields. The Format reads and writes the same fields under camelCase JSON keys,
 * collecting every field error before it builds anything. Two extra Reads unpack request bodies:
 * one pairs an Indice with a user string, the other pairs two identifiers.
 */
package model

import java.io.{PrintWriter, StringWriter}

import ai.x.play.json.JsLookupResultExtensions
import anorm.SqlParser._
import anorm._
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Every field is optional, so a row or JSON object with any subset of values still gives an
 * Indice. Codes are held as Double even where they name identifiers.
 */
case class Indice
(
  qualitometerId: Option[Double],
  operationId: Option[Double],
  indice: Option[Double],
  parameter: Option[Double],
  unit: Option[Double],
  result: Option[Double],
  accreditation: Option[Double],
  remarkCode: Option[Double],
  approvalCode: Option[Double],
  comment: Option[String]
)

object Indice {
  /**
   * Each column is read as an Option, so a SQL NULL becomes None instead of a parse failure. A
   * column name absent from the result set still makes the row fail to parse.
   */
  val parser: RowParser[Indice] = {
    get[Option[Double]]("codequalitometre")~
    get[Option[Double]]("codeoperation")~
    get[Option[Double]]("indice")~
    get[Option[Double]]("codeparametre")~
    get[Option[Double]]("codeunite")~
    get[Option[Double]]("resultat")~
    get[Option[Double]]("codeaccreditation")~
    get[Option[Double]]("coderemarque")~
    get[Option[Double]]("codeagrement")~
    // The pattern lists the parsed values in the same order as the chained get calls, so
    // reordering one side without the other would swap fields of the same type silently.
    get[Option[String]]("commentaire") map {
      case qualitometerId~operationId~indice~parameter~unit~result~accreditation~remarkCode~approvalCode~comment =>
        Indice(qualitometerId, operationId, indice, parameter, unit, result, accreditation, remarkCode, approvalCode, comment)
    }
  }

  implicit val format: Format[Indice] = new Format[Indice]{
    // The ten fields are each decoded independently in the same way, so one bad field does not
    // hide errors in the others.
    def reads(json: JsValue): JsResult[Indice] = {
      val qualitometerIdJson = json \ "qualitometerId"
      val qualitometerIdPath = JsPath \ "qualitometerId"
      val qualitometerIdResolved = qualitometerIdPath.asSingleJsResult(json)
      // The error is repathed to the field's key so a failure is reported under the field name
      // rather than the root path.
      val qualitometerIdResult = qualitometerIdJson.validateAuto[Option[Double]].repath(qualitometerIdPath)
      val qualitometerIdValue = qualitometerIdResult match {
        case JsSuccess(_, _) => qualitometerIdResult
        // On failure the path lookup chooses which error survives. If the key cannot be resolved,
        // its lookup error replaces the type error through flatMap. Otherwise the original type
        // error is kept.
        case JsError(_) => qualitometerIdResolved.flatMap(_ => qualitometerIdResult)
      }
      val operationIdJson = json \ "operationId"
      val operationIdPath = JsPath \ "operationId"
      val operationIdResolved = operationIdPath.asSingleJsResult(json)
      val operationIdResult = operationIdJson.validateAuto[Option[Double]].repath(operationIdPath)
      val operationIdValue = operationIdResult match {
        case JsSuccess(_, _) => operationIdResult
        case JsError(_) => operationIdResolved.flatMap(_ => operationIdResult)
      }
      val indiceJson = json \ "indice"
      val indicePath = JsPath \ "indice"
      val indiceResolved = indicePath.asSingleJsResult(json)
      val indiceResult = indiceJson.validateAuto[Option[Double]].repath(indicePath)
      val indiceValue = indiceResult match {
        case JsSuccess(_, _) => indiceResult
        case JsError(_) => indiceResolved.flatMap(_ => indiceResult)
      }
      val parameterJson = json \ "parameter"
      val parameterPath = JsPath \ "parameter"
      val parameterResolved = parameterPath.asSingleJsResult(json)
      val parameterResult = parameterJson.validateAuto[Option[Double]].repath(parameterPath)
      val parameterValue = parameterResult match {
        case JsSuccess(_, _) => parameterResult
        case JsError(_) => parameterResolved.flatMap(_ => parameterResult)
      }
      val unitJson = json \ "unit"
      val unitPath = JsPath \ "unit"
      val unitResolved = unitPath.asSingleJsResult(json)
      val unitResult = unitJson.validateAuto[Option[Double]].repath(unitPath)
      val unitValue = unitResult match {
        case JsSuccess(_, _) => unitResult
        case JsError(_) => unitResolved.flatMap(_ => unitResult)
      }
      val resultJson = json \ "result"
      val resultPath = JsPath \ "result"
      val resultResolved = resultPath.asSingleJsResult(json)
      val resultResult = resultJson.validateAuto[Option[Double]].repath(resultPath)
      val resultValue = resultResult match {
        case JsSuccess(_, _) => resultResult
        case JsError(_) => resultResolved.flatMap(_ => resultResult)
      }
      val accreditationJson = json \ "accreditation"
      val accreditationPath = JsPath \ "accreditation"
      val accreditationResolved = accreditationPath.asSingleJsResult(json)
      val accreditationResult = accreditationJson.validateAuto[Option[Double]].repath(accreditationPath)
      val accreditationValue = accreditationResult match {
        case JsSuccess(_, _) => accreditationResult
        case JsError(_) => accreditationResolved.flatMap(_ => accreditationResult)
      }
      val remarkCodeJson = json \ "remarkCode"
      val remarkCodePath = JsPath \ "remarkCode"
      val remarkCodeResolved = remarkCodePath.asSingleJsResult(json)
      val remarkCodeResult = remarkCodeJson.validateAuto[Option[Double]].repath(remarkCodePath)
      val remarkCodeValue = remarkCodeResult match {
        case JsSuccess(_, _) => remarkCodeResult
        case JsError(_) => remarkCodeResolved.flatMap(_ => remarkCodeResult)
      }
      val approvalCodeJson = json \ "approvalCode"
      val approvalCodePath = JsPath \ "approvalCode"
      val approvalCodeResolved = approvalCodePath.asSingleJsResult(json)
      val approvalCodeResult = approvalCodeJson.validateAuto[Option[Double]].repath(approvalCodePath)
      val approvalCodeValue = approvalCodeResult match {
        case JsSuccess(_, _) => approvalCodeResult
        case JsError(_) => approvalCodeResolved.flatMap(_ => approvalCodeResult)
      }
      val commentJson = json \ "comment"
      val commentPath = JsPath \ "comment"
      val commentResolved = commentPath.asSingleJsResult(json)
      val commentResult = commentJson.validateAuto[Option[String]].repath(commentPath)
      val commentValue = commentResult match {
        case JsSuccess(_, _) => commentResult
        case JsError(_) => commentResolved.flatMap(_ => commentResult)
      }
      // Gathers the errors from all ten results into one list. For example, a string in "result"
      // and an object in "unit" produce two errors returned together.
      val errors = Seq(
        qualitometerIdValue,
        operationIdValue,
        indiceValue,
        parameterValue,
        unitValue,
        resultValue,
        accreditationValue,
        remarkCodeValue,
        approvalCodeValue,
        commentValue
      ).collect{case err:JsError => err}.flatMap(_.errors)
      // An empty error list means all ten results are JsSuccess, so each get below returns its
      // value without throwing.
      if(errors.isEmpty){
        try {
          JsSuccess(Indice(
            qualitometerId=qualitometerIdValue.get,
            operationId = operationIdValue.get,
            indice=indiceValue.get,
            parameter=parameterValue.get,
            unit=unitValue.get,
            result=resultValue.get,
            accreditation=accreditationValue.get,
            remarkCode=remarkCodeValue.get,
            approvalCode=approvalCodeValue.get,
            comment=commentValue.get
          ))
        } catch {
          // An IllegalArgumentException raised while building the Indice is turned into a JsError.
          // The full stack trace text becomes the message, so the caller receives a failed result
          // instead of an exception.
          case ve: IllegalArgumentException => {
            val sw = new StringWriter
            val pw = new PrintWriter(sw)
            ve.printStackTrace(pw)
            JsError(JsonValidationError(sw.toString, ve))
          }
        }
      } else {
        JsError(errors)
      }
    }
    // Entries whose value is JsNull are dropped, so None fields are omitted rather than written as
    // null. For example, an Indice with only result = Some(1.5) writes {"result":1.5}.
    def writes(obj: Indice): JsObject = JsObject(Seq(
      "qualitometerId" -> Json.toJson(obj.qualitometerId),
      "operationId" -> Json.toJson(obj.operationId),
      "indice" -> Json.toJson(obj.indice),
      "parameter" -> Json.toJson(obj.parameter),
      "unit" -> Json.toJson(obj.unit),
      "result" -> Json.toJson(obj.result),
      "accreditation" -> Json.toJson(obj.accreditation),
      "remarkCode" -> Json.toJson(obj.remarkCode),
      "approvalCode" -> Json.toJson(obj.approvalCode),
      "comment" -> Json.toJson(obj.comment)
    ).filterNot(_._2 == JsNull))
  }

  /**
   * Expects a body such as {"indices": {...}, "user": "name"}. The nested object is decoded with
   * the Format above, and a missing key on either side fails the whole read.
   */
  implicit val indicesReads: Reads[(Indice, String)] = {
    ((JsPath \ "indices").read[Indice] and
      (JsPath \ "user").read[String]).tupled
  }

  /**
   * Reads the qualitometer identifier as an Int here, though the case class stores it as Double.
   * The operation identifier stays a Double, so {"qualitometerId": 12, "operationId": 3} gives
   * (12, 3.0).
   */
  implicit val idReads: Reads[(Int, Double)] = {
    ((JsPath \ "qualitometerId").read[Int] and
      (JsPath \ "operationId").read[Double]).tupled
  }

}
