// Stand-in for the maker's station library (common JSON reads and rights): getAllowedStations turns
// the answer of UserDao.getAvailableStation into ALL (it holds ALL), FORBIDEN (it is empty) or the
// ids joined by ","; getAllowedQualitometerIds keeps the ids the user may see.
package fr.aquasys.utils

import fr.aquasys.constants.StationTypeConstants
import fr.aquasys.daeau.quality.itf.UserDao
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

object CommonReadUtil {
  val idReads: Reads[Double] = (JsPath \ "id").read[Double]
  val codeReads: Reads[String] = (JsPath \ "code").read[String]
  val userModuleReads: Reads[(String, String)] = ((JsPath \ "user").read[String] and (JsPath \ "module").read[String]).tupled

  def getAllowedStations(stations: Seq[String]): String =
    if (stations.contains(StationTypeConstants.ALL)) StationTypeConstants.ALL
    else if (stations.isEmpty) StationTypeConstants.FORBIDEN
    else stations.mkString(",")

  def getAllowedQualitometerIds(user: String, ids: Seq[Double], module: String)(implicit userDao: UserDao): Seq[Double] = {
    val stations = userDao.getAvailableStation(user, StationTypeConstants.TYPE_STATION_QUALITO, module)
    getAllowedStations(stations) match {
      case StationTypeConstants.ALL => ids
      case StationTypeConstants.FORBIDEN => Seq.empty
      case _ => ids.filter(id => stations.contains(id.toInt.toString))
    }
  }
}
