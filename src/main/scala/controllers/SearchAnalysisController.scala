/*
 * Answers quality-analysis search requests sent as JSON. It validates the search criteria, loads
 * light qualitometers for the requested stations, runs the analysis search over them and returns
 * the result as a JSON string, or an error object if validation fails. Two helpers narrow a
 * qualitometer list to the stations linked to a given contributor or network whose link period
 * lies inside an optional date window.
 */
package controllers

import javax.inject.{Inject, Singleton}

import dao.rpc.{ContributorLinkDao, NetworkLinkDao}
import fr.aquasys.daeau.quality.domain.input.SearchAnalysisInput
import fr.aquasys.daeau.quality.itf.{AnalysisDao, QualitometerDao}
import fr.aquasys.daeau.quality.model.Qualitometer
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.libs.json.{JsError, Json}

@Singleton
class SearchAnalysisController @Inject()(analysisDao: AnalysisDao,
                                         qualitometerDao: QualitometerDao,
                                         contributorLinkDao: ContributorLinkDao,
                                         networkLinkDao: NetworkLinkDao,
                                         logUtil: LogUtil) extends Producer {
  def qualityResearch(message: play.api.libs.json.JsValue): String = {
    message.validate[SearchAnalysisInput].fold(
      valid = { criterias =>
        val qualitometers = qualitometerDao.getAllLight(criterias.stations)
        val results = analysisDao.searchAnalysis(criterias, qualitometers)
        // Only an explicit true picks light mode, which joins each result's light text into an
        // array by hand; None or false goes through Play's JSON serializer.
        if (criterias.lightMode.contains(true)){
          "[" + results.map(_.toStringLight).mkString(",") + "]"
        } else {
          Json.toJson(results).toString()
        }
      },
      invalid = {
        errors =>
          logUtil error s"Error validate Json to get search parameters :\n${JsError.toJson(errors).toString()}"
          // Bad input does not throw: the validation errors are logged and the caller gets the
          // text {"error":400}.
          Json.obj("error" -> 400).toString()
      }

    )
  }

  def filterByContributors(stations: Seq[Qualitometer], contributorId: Option[Int], startDate: Option[DateTime], endDate: Option[DateTime]): Seq[Qualitometer] = {
    contributorId match {
      case Some(id) =>
        // A link is kept only if its start is on or after the requested start and its end is on or
        // before the requested end. A missing start counts as the epoch and a missing end as the
        // current time.
        val contributorLinks = contributorLinkDao.getAll
          .filter(_.idContributor.isDefined)
          .filter(_.idContributor.get.toInt == id)
          .filter{ c =>
            val startDateContributor = c.startDate.getOrElse(new DateTime(0))
            val startDateParam = startDate.getOrElse(new DateTime(0))

            startDateContributor.isAfter(startDateParam) || startDateContributor.isEqual(startDateParam)
          }
          .filter{ c =>
          val endDateContributor = c.endDate.getOrElse(new DateTime())
          val endDateParam = endDate.getOrElse(new DateTime())

          endDateContributor.isBefore(endDateParam) || endDateContributor.isEqual(endDateParam)
        }
        // A station stays when at least one remaining link carries its id.
        stations.filter(q => contributorLinks.find(_.idQualito == q.id).isDefined)

      // Without a contributor id the list is returned unchanged.
      case None => stations
    }
  }

  def filterByNetwork(stations: Seq[Qualitometer], networkId: Option[String], startDate: Option[DateTime], endDate: Option[DateTime]): Seq[Qualitometer] = {
    networkId match {
      case Some(id) =>
        val networkLinks = networkLinkDao.getAll
          .filter(_.idNetwork.toInt.toString == id)
          .filter{ c =>
            // The date window works the same way as in the contributor filter.
            val startDateNetwork = c.startDate.getOrElse(new DateTime(0))
            val startDateParam = startDate.getOrElse(new DateTime(0))

            startDateNetwork.isAfter(startDateParam) || startDateNetwork.isEqual(startDateParam)
          }
          .filter{ c =>
            val endDateNetwork = c.endDate.getOrElse(new DateTime())
            val endDateParam = endDate.getOrElse(new DateTime())

            endDateNetwork.isBefore(endDateParam) || endDateNetwork.isEqual(endDateParam)
          }
        stations.filter(q => networkLinks.find(_.idQualito == q.id).isDefined)
      case None => stations
    }
  }

}
