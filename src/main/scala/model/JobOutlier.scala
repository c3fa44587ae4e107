/*
 * Immutable record pairing a qualitometer identifier and a date range with optional flags and
 * integer codes, plus an implicit Play JSON format to read and write it.
 */
package model

import ai.x.play.json.Jsonx
import org.joda.time.DateTime

case class JobOutlier(qualitometer: String,
                      conformitySandre: Option[Boolean],
                      outliers: Option[Boolean],
                      startDate: DateTime,
                      endDate: DateTime,
                      threshold: Option[Int],
                      cmsCategory: Option[Int],
                      cmsStatus: Option[Int])

object JobOutlier {
  // @formatter:off
  implicit val format = Jsonx.formatCaseClassUseDefaults[JobOutlier]
  // @formatter:on
}
