/*
 * Maps a selection record between JSON and database rows. The JSON reader checks each of the five
 * fields on its own and gathers every error before it builds anything, so one bad input reports
 * all of its bad fields at once. The writer leaves out fields whose value is null. The row parser
 * reads the three optional fields from differently named columns.
 */
package model

import java.io.{PrintWriter, StringWriter}

import ai.x.play.json.JsLookupResultExtensions
import anorm._
import anorm.SqlParser._
import play.api.libs.json._

case class SelectionParameter(code: String, num: Int, parameterCode: Option[String], unitCode: Option[String], listType: Option[Double])

object SelectionParameter {

  implicit val format = (new Format[SelectionParameter] {
    override def reads(json: JsValue): JsResult[SelectionParameter] = {
      // Each field keeps its own result when valid; otherwise a missing path reports the path error first
      val code = {
        val path = JsPath() \ "code"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "code").validateAuto[String].repath(path)
        (resolved, result) match {
          case (_, success: JsSuccess[String]) => success
          case _ => resolved.flatMap(_ => result)
        }
      }
      val num = {
        val path = JsPath() \ "num"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "num").validateAuto[Int].repath(path)
        (resolved, result) match {
          case (_, success: JsSuccess[Int]) => success
          case _ => resolved.flatMap(_ => result)
        }
      }
      val parameterCode = {
        val path = JsPath() \ "parameterCode"
        val resolved = path.asSingleJsResult(json)
        // For this Option field, a successful typed result is kept even when the path lookup
        // failed. Only a failed result falls back to the lookup error.
        val result = (json \ "parameterCode").validateAuto[Option[String]].repath(path)
        (resolved, result) match {
          case (_, success: JsSuccess[Option[String]]) => success
          case _ => resolved.flatMap(_ => result)
        }
      }
      val unitCode = {
        val path = JsPath() \ "unitCode"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "unitCode").validateAuto[Option[String]].repath(path)
        (resolved, result) match {
          case (_, success: JsSuccess[Option[String]]) => success
          case _ => resolved.flatMap(_ => result)
        }
      }
      val listType = {
        val path = JsPath() \ "listType"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "listType").validateAuto[Option[Double]].repath(path)
        (resolved, result) match {
          case (_, success: JsSuccess[Option[Double]]) => success
          case _ => resolved.flatMap(_ => result)
        }
      }
      val results = Seq(code, num, parameterCode, unitCode, listType)
      // Flattens the error lists of all five results. An empty sequence means every field
      // succeeded, so the record can be built.
      results.collect{case JsError(e) => e}.flatten match {
      case Seq() =>
      try {
        // Each get here reads a JsSuccess, because a JsError would have been collected above.
        JsSuccess(new SelectionParameter(code.get, num.get, parameterCode.get, unitCode.get, listType.get))
      } catch {
        // If construction throws an IllegalArgumentException, it becomes a validation error whose
        // message is the exception's full stack trace.
        case e: IllegalArgumentException => JsError({
          val sw = new StringWriter
          val pw = new PrintWriter(sw)
          e.printStackTrace(pw)
          JsonValidationError(sw.toString, e)
        })
      }
      case errors => JsError(errors)
    }
    }
    // filterNot drops JsNull entries, so a None option produces no key. For example, unitCode =
    // None writes no "unitCode".
    override def writes(obj: SelectionParameter): JsObject = JsObject(Seq[(String, JsValue)](
      "code" -> Json.toJson(obj.code),
      "num" -> Json.toJson(obj.num),
      "parameterCode" -> Json.toJson(obj.parameterCode),
      "unitCode" -> Json.toJson(obj.unitCode),
      "listType" -> Json.toJson(obj.listType)
    ).filterNot(_._2 == JsNull))
  })

  /**
   * The column names differ from the JSON keys: codeparametre, codeunite and typeliste fill
   * parameterCode, unitCode and listType.
   */
  implicit val parser : anorm.RowParser[SelectionParameter] = {
    get[String]("code")~
      get[Int]("num")~
      get[Option[String]]("codeparametre")~
      get[Option[String]]("codeunite")~
      get[Option[Double]]("typeliste") map {
      case code ~ num ~ parameterCode ~ unitCode ~ listType => new SelectionParameter(code, num, parameterCode, unitCode, listType)
    }
  }
  /**
   * Reads only the "code" key. For {"code":"A"} it yields "A" and does not validate the other
   * fields.
   */
  val codeRead: Reads[String] = (__ \ "code").read[String]
}
