/*
 * Wraps an IAVal's comma-separated text as error entries for one station, date and parameter.
 */
package model

import fr.aquasys.daeau.iaeau.model.IAVal
import org.joda.time.DateTime

case class OutlierResult(stationId: Double, date: DateTime, parameter: String, errors: Seq[String])

object OutlierResult {
  def toResult(stationId: Double, date: DateTime, parameter: String, result: IAVal): OutlierResult = {
    val errors = result.text.getOrElse("NA")
    // Absent text and "NA" both yield no errors; "x,y" yields Seq(x, y).
    if(errors == "NA") {
      OutlierResult(stationId, date, parameter, Seq())
    } else {
      OutlierResult(stationId, date, parameter, errors.split(','))
    }
  }
}
