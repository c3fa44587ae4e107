/*
 * Answers a follow-up message with a JSON array string holding one entry per requested station
 * visible to the user, each with its last operation and the analyses of that operation's sample.
 */
package observatoryFollow

import javax.inject.Inject

import dao.itf.{AnalysisDao, OperationDao, SampleDao}
import fr.aquasys.daeau.quality.itf.QualitometerDao
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * The follow-up of the observatory: for each asked station that the user may see, its last
 * operation and the analyses of that operation's sample.
 */
class ObservatoryFollowController @Inject()(qualitometerDao: QualitometerDao,
                                            operationDao: OperationDao,
                                            sampleDao: SampleDao,
                                            analysisDao: AnalysisDao,
                                            logUtil: LogUtil) {

  // {"ids": [qualitometer ids], "user": login}
  val idsUserRead: Reads[(Seq[Double], String)] = (
    (JsPath \ "ids").read[Seq[Double]] and
      (JsPath \ "user").read[String]
    ).tupled

  def observatoryFollow(message: JsValue): String = {
    // A message without a numeric ids array or a string user is logged and answered with
    // {"error":400}, and no DAO is called.
    message.validate[(Seq[Double], String)](idsUserRead).fold(
      error => {
        logUtil.error("Error validate Json to get the observatory follow :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      {
        case (ids, user) =>
          // Filtering the user's stations, rather than looking up each id, drops ids the user
          // cannot see or that do not exist, ignores duplicate ids, and keeps the order getAll
          // returns.
          val stations = qualitometerDao.getAll(user).filter(q => ids.contains(q.id))
          Json.toJson(stations.map { station =>
            val lastOperation = operationDao.getLastOperation(station.code)
            // The sample DAO is keyed by station id, while the operation and analysis DAOs use
            // station code; with no last operation or no sample, analysis is an empty list.
            val sample = lastOperation.flatMap(operation => sampleDao.findByOperation(station.id, operation.id))
            val analysis = sample.toSeq.flatMap(s => analysisDao.getByStation(station.code, s.id))
            Json.obj("id" -> station.id, "code" -> station.code, "lastOperation" -> lastOperation, "analysis" -> analysis)
          }).toString()
      }
    )
  }
}
