/*
 * Serves superposition requests that arrive as JSON messages. Each method validates the message
 * with a Play JSON reader, calls SuperpositionDao and returns a JSON string. A validation failure
 * is logged and answered with an error of 400, and a missing record on get or update gives 404.
 * Writes answer with update, insert and delete fields, with zero for the operations not done.
 */
package controllers

import javax.inject.Inject

import dao.itf.SuperpositionDao
import domain.Superposition
import domain.input.SuperpositionInput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsError, JsValue, Json}

class SuperpositionController @Inject()(logUtil: LogUtil, superpositionDao: SuperpositionDao) {
  def getSuperpositions(message: JsValue): String = message.validate(Superposition.superpositionUserRead).fold(
    error => {
      logUtil.error(s"Error validate Json to get superposition by user :\n${JsError.toJson(error).toString()}")
      Json.obj("error" -> 400).toString()
    },
    user => Json.toJson(superpositionDao.getAll(user).map(_.toSuperposition)).toString()
  )

  def getSuperposition(message: JsValue): String = message.validate(Superposition.superpositionRead).fold(
    error => {
      logUtil.error(s"Error validate Json to get superposition by code :\n${JsError.toJson(error).toString()}")
      Json.obj("error" -> 400).toString()
    },
    code => {
      // The validated message gives only the code, so the lookup result alone decides between the
      // found record and 404.
      superpositionDao.get(code) match {
        case Some(superposition) => Json.toJson(superposition.toSuperposition).toString()
        case None =>
          // A missing record is logged at info level here, but at error level in
          // updateSuperposition.
          logUtil.info("Superposition not found with code : " + code)
          Json.obj("error" -> 404).toString()
      }
    }
  )

  def createSuperposition(message: JsValue): String = message.validate(SuperpositionInput.superpositionInputRead).fold(
    error => {
      logUtil.error(s"Error validate Json to create superposition :\n${JsError.toJson(error).toString()}")
      Json.obj("error" -> 400).toString()
    },
    superpositionParam => {
      // The message holds a user and the input; the user goes to the DAO with the converted input,
      // and the returned id is sent back to the caller.
      val (user, superpositionInput) = superpositionParam
      val (id, result) =  superpositionDao.create(Superposition.toSuperposition(superpositionInput), user)
      Json.obj("update" -> 0, "insert" -> result, "delete" -> 0, "id" -> id).toString()
    }
  )

  def updateSuperposition(message: JsValue): String = message.validate(Superposition.superpositionInputRead).fold(
    error => {
      logUtil.error(s"Error validate Json to update superposition :\n${JsError.toJson(error).toString()}")
      Json.obj("error" -> 400).toString()
    },
    superpositionParam => {
      val (codeP, _, superpositionInput) = superpositionParam
      // The existence check comes first, so an unknown code gives 404 and update is never called;
      // the middle tuple element is ignored.
      superpositionDao.get(codeP) match {
        case Some(_) =>
          // Passing Some(codeP) makes the rebuilt superposition carry the code from the message.
          val superposition = Superposition.toSuperposition(superpositionInput, Some(codeP))
          val result = superpositionDao.update(superposition)
          logUtil.info("Update superposition : " + Json.toJson(result).toString())
          Json.obj("update" -> result, "insert" -> 0, "delete" -> 0).toString()
        case None =>
          logUtil.error("Superposition not found with code : " + codeP)
          Json.obj("error" -> 404).toString()
      }
    }
  )

  def deleteSuperposition(message: JsValue): String = message.validate(Superposition.superpositionRead).fold(
    error => {
      logUtil.error(s"Error validate Json to delete superposition :\n${JsError.toJson(error).toString()}")
      Json.obj("error" -> 400).toString()
    },
    code => {
      // There is no existence check before deletion, so the DAO result is reported as the delete
      // value as it is.
      val result = superpositionDao.delete(code)
      Json.obj("update" -> 0, "insert" -> 0, "delete" -> result).toString()
    }
  )
}
