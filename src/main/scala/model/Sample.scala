/*
 * Models one water sample row, read from SQL with Anorm and written to JSON with Play. The
 * constructor normalizes both date fields, so every instance holds them in one shape. The
 * companion's row parser builds instances, and two small Reads pull ids out of request JSON.
 */
package model

import anorm._
import anorm.SqlParser._
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.functional.syntax._

case class Sample(
                   id: Double,
                   qualitometer: Double,
                   var startDate: DateTime,
                   var startHour: Option[DateTime],
                   operation: Double,
                   comment: Option[String] = None,
                   producer: Option[Int] = None,
                   producerRef: Option[String] = None,
                   support: Option[String] = None,
                   piezometerLevel: Option[String] = None,
                   representativeness: Option[Int] = None,
                   operator: Option[String] = None,
                   startDepth: Option[Double] = None,
                   endDepth: Option[Double] = None,
                   laboNumber: Option[String] = None,
                   labo: Option[Double] = None, // number of lab
                   refLabo: Option[String] = None,
                   fraction: Option[String] = None
                 ) {
  // Keeps only the day of the start date, and moves the start hour onto a fixed base date
  startDate = startDate.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)
  // Runs on every construction, copy included, and applies to whatever values are passed in. For
  // example, a start hour of 10:00:00 becomes 1899-12-30 09:09:21. A time earlier than 00:50:39
  // rolls back to 29 December.
  startHour = startHour.map(_.withYear(1899).withMonthOfYear(12).withDayOfMonth(30).minusSeconds(39).minusMinutes(50))
}

object Sample {

  /**
   * A NULL in a column read without Option, such as datedebut, fails the whole row.
   */
  val parser: RowParser[Sample] = {
    get[Double]("numprelevement") ~
      get[Double]("codequalitometre") ~
      get[DateTime]("datedebut") ~
      get[Option[DateTime]]("heuredebut") ~
      get[Double]("codeoperation") ~
      get[Option[String]]("commentaire") ~
      get[Option[Int]]("codeproducteurprincipal") ~
      get[Option[String]]("referenceproducteurprincipal") ~
      get[Option[String]]("codesupportprincipal") ~
      get[Option[String]]("niveaupiezoavantprelevement") ~
      get[Option[Int]]("representativite") ~
      get[Option[String]]("operateur") ~
      get[Option[Double]]("profdebut") ~
      get[Option[Double]]("proffin") ~
      get[Option[String]]("numlaboprincipal") ~
      get[Option[Double]]("codelaboprincipal") ~
      get[Option[String]]("referencelaboprincipal") ~
      get[Option[String]]("codefractionprincipal") map {
      // Fields bind by position, so both lists must keep the constructor's order. A swap between
      // two fields of the same type would compile and silently mix up their values.
      case id ~ qualitometer ~ startDate ~ startHour ~ operation ~ comment ~ producer ~ producerRef ~
        support ~ piezometerLevel ~ representativeness ~ operator ~ startDepth ~ endDepth ~ laboNumber ~
        labo ~ refLabo ~ fraction => new Sample(
        id, qualitometer, startDate, startHour, operation, comment, producer, producerRef,
        support, piezometerLevel, representativeness, operator, startDepth, endDepth,
        laboNumber, labo, refLabo, fraction
      )
    }
  }

  implicit val sampleWrites: Writes[Sample] = Jsonx.formatCaseClass[Sample]

  /**
   * Yields (qualitometerId, sampleId) and fails if either key is missing or not an integer.
   */
  val sampleReads: Reads[(Int, Int)] = (JsPath \ "qualitometerId").read[Int] and (JsPath \ "sampleId").read[Int] tupled

  /**
   * Reads only the top-level "id" field as an Int.
   */
  val idRead: Reads[Int] = (JsPath \ "id").read[Int]

}
