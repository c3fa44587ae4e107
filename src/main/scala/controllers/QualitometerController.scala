/*
 * Answers JSON messages about quality monitoring stations (qualitometers), their sampling points,
 * water-mass links, locations and contributors, and returns every answer as a JSON string. Each
 * handler validates the message against a Reads and calls one or more injected DAOs. It maps the
 * outcome to a payload or to an error object carrying 400, 404 or 500. The list handlers first ask
 * userDao which stations the user may see in a module, then sort that answer into forbidden, all,
 * or an explicit id list, and choose the DAO call to match. The write handlers answer with update,
 * insert and delete counts.
 */
package controllers

import javax.inject.Inject

import fr.aquasys.constants.StationTypeConstants
import fr.aquasys.daeau.quality.domain.input.FilterUserListInput
import fr.aquasys.daeau.quality.domain.output.{QualitometerStatOutput, StationOutput}
import fr.aquasys.daeau.quality.domain.{QualitometerLinks, QualitometerWithLinks, Station}
import fr.aquasys.daeau.quality.itf._
import fr.aquasys.daeau.quality.model.{Qualitometer, QualitometerLight, QualitometerPoint}
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import fr.aquasys.daeau.referentials.watermass.itf.WatermassDao
import fr.aquasys.daeau.station.domain.input.GetAllQueryParams
import fr.aquasys.daeau.station.links.altimetrySystem.StationAltimetrySystemDao
import fr.aquasys.daeau.station.links.contributor.{QualitometerProducers, StationContributorDao}
import fr.aquasys.daeau.station.links.landmark.StationLandmarkDao
import fr.aquasys.daeau.station.links.network.StationNetworkDao
import fr.aquasys.daeau.station.links.watermass.StationWatermassDao
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.api.application.constants.{StatisticEventTypeConstants, StatisticModuleConstants}
import fr.aquasys.rabbitmq.api.application.utils.StatisticUtils
import fr.aquasys.rabbitmq.api.constant.ApplicationStatisticRouting
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil, StatUtil}
import fr.aquasys.utils.{CommonReadUtil, StationTypeUtil}
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsError, JsPath, JsSuccess, JsValue, Json, Reads}

import scala.concurrent.ExecutionContext

/**
 * The leading implicit makes every constructor parameter implicit, so each DAO and utility is also
 * in implicit scope for calls inside the class. Extending Producer is what gives
 * getQualitometerWithId its sendRPC call.
 */
class QualitometerController @Inject()(implicit qualitometerDao: QualitometerDao,
                                       qualitometerPointDao : QualitometerPointDao,
                                       sandreCodeDao: SandreCodeDao,
                                       waterMassLinkQualitometerDao: StationWatermassDao,
                                       waterMassDao: WatermassDao,
                                       qualitometerLocationDao: QualitometerLocationDao,
                                       qualitometerOperationDao: QualitometerOperationDao,
                                       userListDao: UserListDao,
                                       userDao: UserDao,
                                       logUtil: LogUtil,
                                       stationContributorDao: StationContributorDao,
                                       altimetrySystemQualitometerDao: StationAltimetrySystemDao,
                                       landmarkQualitometerDao: StationLandmarkDao,
                                       qualitometerAquiferDao: QualitometerAquiferDao,
                                       stationNetworkDao: StationNetworkDao,
                                       qualitometerHydrologicalEntityDao: QualitometerHydrologicalEntityDao,
                                       qualitometerEventDao: QualitometerEventDao,
                                       statUtil: StatUtil
                                      ) extends Producer {
  /**
   * Requires code and allows support to be absent. getQualitometerPoints uses the code to find the
   * station and passes the optional support on as a filter for its points.
   */
  val qualitometerPointsReads: Reads[(String, Option[String])] = (
    (JsPath \ "code").read[String] and
      (JsPath \ "support").readNullable[String]
    ).tupled

  /**
   * Reads the id as a Double, so {"id": 12} gives 12.0. The point, water-mass and location lookups
   * use this form.
   */
  val qualitometerReads: Reads[Double] = (JsPath \ "id").read[Double]
  /**
   * The Int form of the same field, used by deleteQualitometer. A fractional id such as 12.5 fails
   * validation here instead of being truncated.
   */
  val qualitometerIdReads: Reads[Int] = (JsPath \ "id").read[Int]
  val qualitometerCodeReads: Reads[String] = (JsPath \ "code").read[String]
  /**
   * All three fields are required. The user and platform are only used to record a statistic when
   * the station is found.
   */
  val qualitometerIdUserReads: Reads[(String, Int, String)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "id").read[Int] and
      (JsPath \ "platform").read[String]
    ).tupled

  /**
   * The ids arrive as Doubles, and user plus module drive the permission check in
   * getQualitometerByIds.
   */
  val qualitometerIdsReads: Reads[(String, Seq[Double], String)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "qualitometerIds").read[Seq[Double]] and
      (JsPath \ "module").read[String]
    ).tupled

  /**
   * queryParams may be absent. In that case None is handed to the DAO unchanged, and lightMode is
   * taken as false.
   */
  val qualitometerParamsUserReads: Reads[(String, Option[GetAllQueryParams], String)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "queryParams").readNullable[GetAllQueryParams] and
      (JsPath \ "module").read[String]
    ).tupled

  /**
   * Supplies the implicit ExecutionContext for any call in this class that needs one, using Play's
   * default pool.
   */
  implicit val context: ExecutionContext = play.api.libs.concurrent.Execution.Implicits.defaultContext


  /**
   * Looks the station up by the code of the decoded Station and ignores the other fields. No user
   * permission is checked here. An unknown code gives {"error":404} and invalid JSON gives 400.
   */
  def getQualitometer(message: JsValue): String = {
    message.validate[Station] match {
      case s : JsSuccess[Station] => {
        val code = s.get.code
        qualitometerDao.get(code) match {
          case Some(qualitometer) => {
            logUtil.info(s"Qualitometer $code found")
            Json.toJson(qualitometer).toString
          }
          case None => {
            logUtil.info(s"Qualitometer $code not found")
            Json.obj("error" -> 404).toString()
          }
        }
      }
      case e: JsError => {
        logUtil error (s"Error validate Json to get qualitometer :\n${JsError.toJson(e).toString()}")
        Json.obj("error" -> 400).toString()
      }
    }
  }

  /**
   * Returns stations with statistics for the requested ids, limited to those the user may see in
   * the given module.
   */
  def getQualitometerByIds(message: JsValue): String = {
    message.validate(qualitometerIdsReads).fold(
      error => {
        logUtil.error(s"Error validate Json to get all qualitometer :\n${JsError.toJson(error).toString}")
        Json.obj("error" -> 400).toString()
      },
      params => {
        val (validateUser, qualitometerIds, module) = params
        // An empty id list returns an empty array at once, without querying userDao or the station
        // DAO.
        if (qualitometerIds.nonEmpty) {
          val allowStations = userDao.getAvailableStation(
            validateUser, StationTypeConstants.TYPE_STATION_QUALITO, module
          )
          // getAllowedStations sorts the raw permission list into the FORBIDEN constant, the ALL
          // constant, or another value that means the list itself names the allowed stations.
          val allowedStations = CommonReadUtil.getAllowedStations(allowStations)
          if (StationTypeConstants.FORBIDEN == allowedStations) {
            Json.toJson(Seq.empty[Qualitometer]).toString
          } else if (StationTypeConstants.ALL == allowedStations) {
            Json.toJson(qualitometerDao.getAllWithStats(qualitometerIds)).toString
          } else {
            // Restricted case: each allowed entry must parse as an integer, otherwise toInt
            // throws. Requested ids missing from that list are dropped before the DAO is called.
            val allowStationsIds = allowStations.map(_ toInt)
            Json.toJson(qualitometerDao.getAllWithStats(qualitometerIds.filter(allowStationsIds.contains))).toString
          }
        } else {
          Json.toJson(Seq.empty[Qualitometer]).toString
        }
      }
    )
  }

  /**
   * Hands the decoded filter to userListDao and serialises its station codes as they are. No
   * permission filtering is applied.
   */
  def getQualitometerByUserlist(message: JsValue): String = {
    message.validate(FilterUserListInput.filterUserListInputReads).fold(
      error => {
        logUtil.error(s"Error validate Json to get qualitometer by userlist :\n${JsError.toJson(error).toString}")
        Json.obj("error" -> 400).toString()
      },
      codelist => {
        Json.toJson(userListDao.findCodeStations(codelist)).toString
      }
    )
  }

  /**
   * Lists all stations visible to the user, either as full records with statistics or, in light
   * mode, as compact strings.
   */
  def getAllQualitometers(message: JsValue): String = {
    message.validate(qualitometerParamsUserReads).fold(
      error => {
        logUtil.error(s"Error validate Json to get all qualitometers :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      params => {
        val (validateUser, queryParams, module) = params
        val allowStations = userDao.getAvailableStation(validateUser, StationTypeConstants.TYPE_STATION_QUALITO, module)
        // Light mode is on only when queryParams is present, its lightMode is present, and that
        // value is true. Any missing part gives the full output.
        val lightMode = queryParams.isDefined && queryParams.get.lightMode.isDefined && queryParams.get.lightMode.get

        CommonReadUtil.getAllowedStations(allowStations) match {
          // Light output is built by hand, joining each toStringLight with commas inside brackets
          // rather than going through Json.toJson. The forbidden branch therefore yields "[]" in
          // both modes.
          case StationTypeConstants.FORBIDEN => if (lightMode) {
            "[" +  Seq.empty[QualitometerLight].map(_.toStringLight).mkString(",") + "]"
          } else {
            Json.toJson(Seq.empty[QualitometerStatOutput]).toString
          }
          case StationTypeConstants.ALL => if (lightMode) {
            val qualitosLight = qualitometerDao.getAllLight(queryParams)
            "[" +  qualitosLight.map(_.toStringLight).mkString(",") + "]"
          } else {
            Json.toJson(qualitometerDao.getAllWithStats(queryParams)).toString
          }
          case _ =>
            // The allowed ids are wrapped in Some so the DAO restricts to them. The ALL branch
            // calls the same methods without ids, so nothing is restricted.
            val allowStationsIds = Some(allowStations.map(_ toInt))
            if (lightMode) {
              val qualitosLight = qualitometerDao.getAllLight(queryParams, allowStationsIds)
              "[" +  qualitosLight.map(_.toStringLight).mkString(",") + "]"
            } else {
              Json.toJson(qualitometerDao.getAllWithStats(queryParams, allowStationsIds)).toString
            }
        }
      }
    )
  }

  /**
   * Same three-way permission split as getAllQualitometers, but always in light form. An invalid
   * message is answered through ErrorUtil.getJsonError rather than a 400 object.
   */
  def getListSpecific(message: JsValue): String = {
    message.validate(CommonReadUtil.userModuleReads).fold(
      error => ErrorUtil.getJsonError(logUtil, s"Error validate user $error"),
      params => {
        val (user, module) = params
        val allowStations = userDao.getAvailableStation(user, StationTypeConstants.TYPE_STATION_QUALITO, module)
        "[" + (CommonReadUtil.getAllowedStations(allowStations) match {
          case StationTypeConstants.FORBIDEN => Seq.empty
          case StationTypeConstants.ALL => qualitometerDao.getListSpecific(None)
          case _ =>
            val allowStationsIds = allowStations.map(_ toInt)
            qualitometerDao.getListSpecific(Some(allowStationsIds))
        }).map(_.toStringLight).mkString(",") + "]"
      }
    )
  }



  /**
   * Returns geographic output for the visible stations. The restricted branch converts the allowed
   * entries to Double, not Int, because getAllWithGeoOutputByIds takes those ids.
   */
  def getAllQualitometersWithGeoOutput(message: JsValue): String = {
    message.validate(CommonReadUtil.userModuleReads).fold(
      error => {
        logUtil error s"Error validate Json to get all qualitometers :\n${JsError.toJson(error).toString()}"
        Json.obj("error" -> 400).toString()
      },
      params => {
        val (validateUser, module) = params
        val allowStations = userDao.getAvailableStation(validateUser, StationTypeConstants.TYPE_STATION_QUALITO, module)
        CommonReadUtil.getAllowedStations(allowStations) match {
          case StationTypeConstants.FORBIDEN => Json.toJson(Seq.empty[Qualitometer]).toString
          case StationTypeConstants.ALL => Json.toJson(qualitometerDao.getAllWithGeoOutput()).toString
          case _ =>
            val ids = allowStations.map(_.toDouble)
            Json.toJson(qualitometerDao.getAllWithGeoOutputByIds(ids)).toString
        }
      }
    )
  }

  /**
   * The message is ignored; every stored code is returned.
   */
  def getAllQualitometerCodes(message: JsValue): String = {
    Json.toJson(qualitometerDao.getAllCodes).toString
  }

  /**
   * Keeps, in the order of StationTypeUtil.getParams, only the station types whose code appears
   * among the types stored in the database. A known type that no station uses is dropped.
   */
  def getQualitometerTypes(message: JsValue): String = {
    val typeDB = qualitometerDao.getAllTypes
    val typeStations = StationTypeUtil.getParams
    val seqTypeStation = typeStations.filter(p => typeDB.contains(p.code))
    Json.toJson(seqTypeStation).toString
  }

  /**
   * Fetches a station with its links by integer id. On success it records a consultation statistic
   * before returning the station as JSON.
   */
  def getQualitometerWithId(message: JsValue): String = {
    message.validate(qualitometerIdUserReads) match {
      case s: JsSuccess[(String, Int, String)] =>
        val (user, id, platform) = s.get
        qualitometerDao.getWithLinks(id) match {
          case Some(qualitometer) =>
            // Builds the statistic label from the code, then "/designation" if one is set, then "
            // - name" if one is set. A missing code becomes an empty string. For example, code X1,
            // designation 2 and name River give "X1/2 - River".
            val code = if (qualitometer.designation.isDefined) qualitometer.code.getOrElse("") + "/" +
              qualitometer.designation.get else qualitometer.code.getOrElse("")
            val name = if (qualitometer.name.isDefined)  " - " + qualitometer.name.get else ""
            // The statistic is recorded twice: locally through statUtil with the platform, and
            // over RabbitMQ through sendRPC without it. The RPC reply is not read, and neither
            // step runs when the station is not found.
            statUtil.createStat(user, StatisticEventTypeConstants.STATION, StatisticModuleConstants.QUALTIY,
              platform, Some(code + name))
            sendRPC[String](ApplicationStatisticRouting.STATISTIC_CREATE,
              StatisticUtils.createStatistics(user, StatisticEventTypeConstants.STATION,
                StatisticModuleConstants.QUALTIY, code + name))
            Json.toJson(qualitometer).toString
          case None =>
            logUtil.error(s"Qualitometer $id not found")
            Json.obj("error" -> 404).toString
        }
      case e: JsError =>
        logUtil.error(s"Error validate Json to get qualitometer :\n${JsError.toJson(e).toString()}")
        Json.obj("error" -> 400).toString()
    }

  }

  /**
   * Inserts a new station with its links, refusing a code that already exists.
   */
  def createQualitometer(message: JsValue): String = {
    message.validate[QualitometerWithLinks].fold(
      error => {
        ErrorUtil.getJsonError(logUtil, s"Can't validate qualitometer object from json input :$error")
      },
      qualitometerInput => {
        // A station without a code is looked up under the literal string "null". A record stored
        // with that code would block the insert.
        qualitometerDao.get(qualitometerInput.code.getOrElse("null")) match {
          case Some(_) =>
            ErrorUtil.getJsonError(logUtil, "BSS code already exist")
          case None =>
            qualitometerDao.insert(qualitometerInput) match {
              case None =>
                ErrorUtil.getJsonError(logUtil, "Error during qualitometer database insertion")
              // The DAO returns the insert result and the new id as a pair. Both go into the
              // response, with update and delete fixed at 0.
              case Some(couple) => couple match {
                case (result, id) =>
                  Json.obj(
                    "update" -> 0,
                    "insert" -> result,
                    "delete" -> 0,
                    "id" -> id
                  ).toString
              }
            }
        }
      }
    )
  }

  /**
   * Updates without checking that the station exists. The update count is whatever the DAO
   * returns.
   */
  def updateQualitometer(message: JsValue): String = {
    message.validate[QualitometerWithLinks].fold(
      error => {
        ErrorUtil.getJsonError(logUtil, s"Can't validate qualitometer object from json input : $error")
      },
      qualitometerInput => {
        Json.obj(
          "update" -> qualitometerDao.update(qualitometerInput),
          "insert" -> 0,
          "delete" -> 0
        ).toString
      }
    )
  }

  /**
   * Reads the caller's user with the links. updateQualitometerLinks discards the user and passes
   * only the links to the DAO.
   */
  val linksRead: Reads[(String, QualitometerLinks)] =( (JsPath \ "user").read[String] and (JsPath \ "links").read[QualitometerLinks]).tupled

  def updateQualitometerLinks(message: JsValue): String = {
    message.validate(linksRead).fold(
      error => {
        ErrorUtil.getJsonError(logUtil, s"Can't validate qualitometer object from json input : $error")
      },
      input => {
        val (_, links) = input
        Json.obj(
          "update" -> qualitometerDao.updateLinks(links),
          "insert" -> 0,
          "delete" -> 0
        ).toString
      }
    )
  }

  /**
   * Deletes by integer id. The station is loaded first, so an unknown id gives an error message
   * rather than a delete count of 0. The loaded record is passed to delete together with the id.
   */
  def deleteQualitometer(message: JsValue): String = {
    message.validate(qualitometerIdReads).fold(
      error => {
        ErrorUtil.getJsonError(logUtil, "Can't get id from json input.")
      },
      id => {
        qualitometerDao.get(id)  match {
          case None =>
            ErrorUtil.getJsonError(logUtil, s"id $id not found in qualitometers")
          case Some(qualitometer) =>
            Json.obj(
              "update" -> 0,
              "insert" -> 0,
              "delete" -> qualitometerDao.delete(id, qualitometer)
            ).toString
        }
      }
    )
  }

  /**
   * Same deletion as deleteQualitometer, but the station is found by code and its stored id is
   * converted to Int for the delete call.
   */
  def deleteQualitometerData(message: JsValue): String = {
    message.validate(qualitometerCodeReads).fold(
      error => {
        ErrorUtil.getJsonError(logUtil, "Can't get id from json input.")
      },
      code => {
        qualitometerDao.get(code)  match {
          case None =>
            ErrorUtil.getJsonError(logUtil, s"Code $code not found in qualitometers")
          case Some(qualitometer) =>
            Json.obj(
              "update" -> 0,
              "insert" -> 0,
              "delete" -> qualitometerDao.delete(qualitometer.id.toInt, qualitometer)
            ).toString
        }
      }
    )
  }

  /**
   * Inserts one sampling point under the station given by the point's own codequalitometre field.
   * Some returns the stored point, None gives 404, and any exception is logged with its stack
   * trace and answered with 500.
   */
  def createQualitometerPoint(message: JsValue): String = {
    message.validate[QualitometerPoint].fold(
      error => {
        logUtil error (s"Error validate Json to get qualitometer point :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      point => {
        try {
          qualitometerPointDao.insert(point, point.codequalitometre) match {
            case Some(point) => Json.toJson(point).toString
            case None => Json.obj("error" -> 404).toString()
          }
        } catch {
          case e:Exception =>
            logUtil error (s"""Error creating qualitometer point :\n
                            ${e.getMessage} : ${e.getStackTrace.map(_.toString).mkString("\n")}
                        """)
            Json.obj("error" -> 500).toString()
        }
      }
    )

  }

  /**
   * The message is ignored; the DAO's unique points are returned.
   */
  def getAllUniqQualitometerPoints(message: JsValue): String = {
    Json.toJson(qualitometerPointDao.getAllUniq).toString
  }

  /**
   * Returns the points of the station whose id is in the message, read as a Double. No existence
   * check is made first.
   */
  def getAllQualitometerPoints(message: JsValue): String = {
    message.validate(qualitometerReads).fold(
      error => {
        logUtil error (s"Error validate Json to get qualitometers points :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      id => {
        Json.toJson(qualitometerPointDao.get(id)).toString
      }
    )
  }

  /**
   * Resolves the station by code, then returns its points filtered by the optional support. A
   * station with no points gets a default point created on the spot.
   */
  def getQualitometerPoints(message: JsValue): String = {
    message.validate(qualitometerPointsReads) match {
      case s : JsSuccess[(String, Option[String])] => {
        val station = s.get
        qualitometerDao.get(station._1) match {
          case Some(qualitometer) => {
            qualitometerPointDao.find(qualitometer.id, station._2) match {
              case Some(qualitometerPoints) => {
                logUtil info (s"Qualitometer points for ${qualitometer.id} found") 
                Json.toJson(qualitometerPoints).toString
              }
              case None => {
                logUtil info (s"No qualitometer points for ${qualitometer.id} found") 
                // creates a default point, then reads the points again
                qualitometerPointDao.insert(QualitometerPoint(qualitometer.id,
                  Some(0),None,None,None,None,None), qualitometer.id)

                qualitometerPointDao.find(qualitometer.id, station._2) match {
                  case Some(qualitometerPoints) => {
                    logUtil info (s"Qualitometer points for ${qualitometer.id} created") 
                    Json.toJson(qualitometerPoints).toString
                  }
                  case None => {
                    logUtil error (s"Qualitometer points for ${qualitometer.id} not found") 
                    Json.obj("error" -> 404).toString()
                  }  
                }
              }
            }
          }
          case None => {
            // The logged value is the whole (code, support) tuple, not just the code.
            logUtil error (s"Qualitometer $station not found") 
            Json.obj("error" -> 404).toString()
          }  
        }
      }
      case e: JsError => {
        logUtil error (s"Error validate Json to get qualitometer points :\n${JsError.toJson(e).toString()}")
        Json.obj("error" -> 400).toString()
      }
    }    
  }

  /**
   * Follows a station id to its water mass. Only the first link returned is used, and a missing
   * link or a missing water mass both answer 404.
   */
  def getQualitometerWatermass(message: JsValue): String = {
    message.validate(qualitometerReads) match {
      case s : JsSuccess[Double] => {
        val station = s.get
        waterMassLinkQualitometerDao.getWatermasses(StationTypeUtil.QUALITY, station).headOption match {
          case Some(waterMassLinkQualitometer) => {
              logUtil info (s"WaterMassLink for qualitometer $station found")

              val codeMe = waterMassLinkQualitometer.watermassCode

              waterMassDao.get(codeMe) match {
                case Some(waterMass) => {
                  logUtil info (s"WaterMass with code $codeMe found")
                  Json.toJson(waterMass).toString                  
                }
                case None => {
                  logUtil info (s"WaterMass with code $codeMe not found")
                  Json.obj("error" -> 404).toString()
                }  
              }
            }
          case None => {
            logUtil info (s"WaterMassLink for qualitometer $station not found")
            Json.obj("error" -> 404).toString()
          } 
        }  
      }
      case e: JsError => {
        logUtil error (s"Error validate Json to get qualitometer watermass :\n${JsError.toJson(e).toString()}")
        Json.obj("error" -> 400).toString()
      }
    }  
  }

  /**
   * Collects the station ids linked to the water-mass code, then loads those stations. An unknown
   * code yields whatever getAll returns for an empty id list.
   */
  def getQualitometerByWatermass(message: JsValue): String = {
    message.validate(CommonReadUtil.codeReads).fold(
      error => {
        logUtil error (s"Error validate Json to get watermass code :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      code => {
        Json.toJson(qualitometerDao.getAll(
          waterMassLinkQualitometerDao.getAllWithCode(StationTypeUtil.QUALITY, code).map(w => w.idStation)
        )).toString
      }
    )
  }

  /**
   * The watershed reads decode a single Double. Each matching station is converted to the generic
   * StationOutput shape before serialising.
   */
  def getQualitometerByWaterShed(message: JsValue): String = {
    message.validate(Qualitometer.qualitometerWaterShedReads) match {
      case waterShed : JsSuccess[Double] => {
          val qualitometerList = qualitometerDao.getByWaterShed(waterShed.get)
          val stationList = qualitometerList.map(s => StationOutput.toStationOutput[Qualitometer](s))
          Json.toJson(stationList).toString
        }
      case e: JsError => {
        logUtil error (s"Error validate Json to get qualitometers by watershed code :\n${JsError.toJson(e).toString()}")
        Json.obj("error" -> 400).toString()
      }
    }
  }

  /**
   * Although the lambda names it code, the value is the numeric id read by qualitometerReads.
   */
  def getLocations (message : JsValue) = {
    message.validate(qualitometerReads).fold(
      error => {
        logUtil error (s"Error validate Json to get locations :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      code => {
        logUtil info (s"Get locations for qualitometer $code")
        Json.toJson(qualitometerLocationDao.find(code)).toString
      }
    )
  }

  /**
   * The decoded tuple carries the user, station id and contact code. The response has update and
   * insert keys but no delete key.
   */
  def updateContact(message: JsValue) = {
    message.validate(Qualitometer.qualitometerContactReads).fold(
      error => {
        logUtil error (s"Error validate Json to get qualitometer id :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      params => {
        val (user, id, contactCode) = params
        Json.obj(
          "update" -> qualitometerDao.updateContact(user, id, contactCode),
          "insert" -> 0
        ).toString
      }
    )
  }

  /**
   * Five fields are decoded: user, id, the x and y coordinates, and the projection. All of them
   * are forwarded to the DAO in that order, and the response carries only update and insert
   * counts.
   */
  def updateLocalisation(message: JsValue) = {
    message.validate(Qualitometer.qualitometerLocalisationReads).fold(
      error => {
        logUtil.error(s"Error validate Json to get qualitomeer station id and localisation :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      params => {
        val (user, id, x, y, projection) = params
        Json.obj(
          "update" -> qualitometerDao.updateLocalisation(user, id, x, y, projection),
          "insert" -> 0
        ).toString
      }
    )
  }

  /**
   * The message is ignored; every network link for the quality station type is returned.
   */
  def getAllNetworkLinks(message: JsValue): String = {
    Json.toJson(stationNetworkDao.getAll(StationTypeUtil.QUALITY)).toString
  }

  /**
   * Looks up producer contributors using both the station id and the code from the message.
   */
  def getQualitometerProducers(message:JsValue): String = {
    message.validate(QualitometerProducers.qualitometerProducersReads).fold(
      error => {
        logUtil error (s"Error validate Json to get qualitometer station id and code BSS :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      read => {
        val (id, code) = read
        Json.toJson(stationContributorDao.getQualitoContributorProducersByStationIdAndBSS(id, code)).toString
      }
    )
  }

}
