// Stand-in for the maker's data access library (CMS input): a CMS message as
// IntegrationOverviewController.getNewCms builds it, argument by argument.
package fr.aquasys.daeau.cms.domain.input

import org.joda.time.DateTime

case class CmsInput(title: String,
                    subtitle: Option[String],
                    idCategory: Int,
                    comment: Option[String],
                    author: Option[String],
                    link: Option[String],
                    x: Option[Double],
                    y: Option[Double],
                    projection: Option[Int],
                    status: Option[Int],
                    date: Option[DateTime],
                    startDate: Option[DateTime],
                    endDate: Option[DateTime],
                    updateDate: Option[DateTime],
                    level: Option[Int],
                    updateLogin: Option[String],
                    documentName: Option[String],
                    address: Option[String],
                    place: Option[String],
                    idContact: Option[Double],
                    login: Option[String],
                    cities: Seq[String],
                    notification: Option[Int],
                    displayOrder: Option[Int])
