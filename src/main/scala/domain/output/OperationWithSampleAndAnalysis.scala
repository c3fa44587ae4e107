/*
 * Turns one database row or JSON object into a single record of 47 fields, nearly all of them
 * optional. The companion's Anorm parser reads result columns 1 to 47 into the fields in the order
 * they are declared. The Jsonx format reads and writes the whole record as JSON. A separate Reads
 * takes a record and a user string out of one JSON object, and it relies on that implicit format,
 * so the format must be set up before it.
 */
package domain.output

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.functional.syntax._

/**
 * Only producer and laboratoryId are not wrapped in Option, so only those two must have a value.
 * Both are Arrays, so the generated equals and hashCode compare them by reference. Two records
 * with equal array contents are therefore not equal. The defaults of None on the last fields apply
 * only to direct construction, because the parser passes every argument.
 */
case class OperationWithSampleAndAnalysis (
                                        id: Option[Double],
                                        qualitometer: Option[Double],
                                        dateStart: Option[DateTime],
                                        hourStart: Option[DateTime],
                                        dateEnd: Option[DateTime],
                                        hourEnd: Option[DateTime],
                                        length: Option[Double],
                                        averageWidth: Option[Double],
                                        interpretation: Option[String],
                                        qualification : Option[Double],
                                        status: Option[Double],
                                        comment: Option[String],
                                        principalConservationMode : Option[Double],
                                        secondConservationMode : Option[Double],
                                        wetArea: Option[Double],
                                        particularSituation: Option[Double],
                                        point: Option[Double],
                                        determiner : Option[Double],
                                        producer : Array[Double],
                                        sampler : Option[Double],
                                        support: Option[Double],
                                        biologicalProtocol: Option[Double],
                                        speed: Option[String],
                                        shady: Option[Double],
                                        continue: Option[String],
                                        resultComment: Option[String],
                                        microSampling: Option[String],
                                        seasonality: Option[Double],
                                        localization: Option[String],
                                        producerContact: Option[Double],
                                        samplerContact: Option[Double],
                                        determinerContact: Option[Double],
                                        analysisMethod: Option[Int],
                                        accreditation: Option[String],
                                        bankingAuthorization: Option[String],
                                        campaignCode: Option[Double],
                                        majDate: Option[DateTime],
                                        majLogin: Option[String],
                                        producerRef: Option[String] = None,
                                        laboratoryId:Array[Double],
                                        analysisNumber: Option[String] = None,
                                        refAnalysis: Option[String] = None,
                                        fraction: Option[String] = None,
                                        countCorrectAnalysis: Option[Int] = None,
                                        countIncorrectAnalysis: Option[Int] = None,
                                        countUncertainAnalysis: Option[Int] = None,
                                        countAnaNotQualified: Option[Int] = None)

/**
 * Holds the row parser and the JSON codecs. Its vals are initialized top to bottom, and
 * operationsampleReads below picks up format implicitly when it is built.
 */
object OperationWithSampleAndAnalysis {

  // Columns are read by position, in the order of the case class fields
  val parser: RowParser[OperationWithSampleAndAnalysis] = {
    // Anorm's get reads by 1-based column position, so column 1 is id and column 47 is
    // countAnaNotQualified. An Option column gives None for SQL null. Columns 19 and 40 are bare
    // Array[Double], so a null there makes the row parse fail instead of producing a record. So
    // does any column whose type cannot be converted.
    get[Option[Double]](1) ~
      get[Option[Double]](2) ~
      get[Option[DateTime]](3) ~
      get[Option[DateTime]](4) ~
      get[Option[DateTime]](5) ~
      get[Option[DateTime]](6) ~
      get[Option[Double]](7) ~
      get[Option[Double]](8) ~
      get[Option[String]](9) ~
      get[Option[Double]](10) ~
      get[Option[Double]](11) ~
      get[Option[String]](12) ~
      get[Option[Double]](13) ~
      get[Option[Double]](14) ~
      get[Option[Double]](15) ~
      get[Option[Double]](16) ~
      get[Option[Double]](17) ~
      get[Option[Double]](18) ~
      get[Array[Double]](19) ~
      get[Option[Double]](20) ~
      get[Option[Double]](21) ~
      get[Option[Double]](22) ~
      get[Option[String]](23) ~
      get[Option[Double]](24) ~
      get[Option[String]](25) ~
      get[Option[String]](26) ~
      get[Option[String]](27) ~
      get[Option[Double]](28) ~
      get[Option[String]](29) ~
      get[Option[Double]](30) ~
      get[Option[Double]](31) ~
      get[Option[Double]](32) ~
      get[Option[Int]](33) ~
      get[Option[String]](34) ~
      get[Option[String]](35) ~
      get[Option[Double]](36) ~
      get[Option[DateTime]](37) ~
      get[Option[String]](38) ~
      get[Option[String]](39) ~
      get[Array[Double]](40) ~
      get[Option[String]](41) ~
      get[Option[String]](42) ~
      get[Option[String]](43) ~
      get[Option[Int]](44) ~
      get[Option[Int]](45) ~
      get[Option[Int]](46) ~
      get[Option[Int]](47) map {
      // The ~ combinator nests to the left, so this pattern unpicks the chain in exactly the order
      // of the get calls above. A new field needs three changes at the same position: the next get
      // index, a name here, and an argument in the constructor call.
      case id ~
        qualitometer ~
        dateStart ~
        hourStart ~
        dateEnd ~
        hourEnd ~
        length ~
        averageWidth ~
        interpretation ~
        qualification ~
        status ~
        comment ~
        principalConservationMode ~
        secondConservationMode ~
        wetArea ~
        particularSituation ~
        point ~
        determiner ~
        producer ~
        sampler ~
        support ~
        biologicalProtocol ~
        speed ~
        shady ~
        continue ~
        resultComment ~
        microSampling ~
        seasonality ~
        localization ~
        producerContact ~
        samplerContact ~
        determinerContact ~
        analysisMethod ~
        accreditation ~
        bankingAuthorization ~
        campaignCode ~
        majDate ~
        majLogin ~
        producerRef ~
        laboratoryId ~
        analysisNumber ~
        refAnalysis ~
        fraction ~
        countCorrectAnalysis ~
        countIncorrectAnalysis ~
        countUncertainAnalysis ~
        countAnaNotQualified =>
        // Arguments are positional, and most of them share the type Option[Double] or
        // Option[String]. Swapping two of them still compiles but puts values in the wrong fields.
        // For example, exchanging point and determiner would store column 18 in point.
        new OperationWithSampleAndAnalysis(
          id,
          qualitometer,
          dateStart,
          hourStart,
          dateEnd,
          hourEnd,
          length,
          averageWidth,
          interpretation,
          qualification,
          status,
          comment,
          principalConservationMode,
          secondConservationMode,
          wetArea,
          particularSituation,
          point,
          determiner,
          producer,
          sampler,
          support,
          biologicalProtocol,
          speed,
          shady,
          continue,
          resultComment,
          microSampling,
          seasonality,
          localization,
          producerContact,
          samplerContact,
          determinerContact,
          analysisMethod,
          accreditation,
          bankingAuthorization,
          campaignCode,
          majDate,
          majLogin,
          producerRef,
          laboratoryId,
          analysisNumber,
          refAnalysis,
          fraction,
          countCorrectAnalysis,
          countIncorrectAnalysis,
          countUncertainAnalysis,
          countAnaNotQualified)
    }

  }

  // Format for case classes with more than 22 fields; null fields are left out when writing
  implicit val format: Format[OperationWithSampleAndAnalysis] = Jsonx.formatCaseClass[OperationWithSampleAndAnalysis]

  /**
   * Reads an object shaped like {"operation": {...}, "user": "name"} into a pair of the decoded
   * record and "name". If either key is missing or has the wrong type, the result is a JsError on
   * that path. The nested record is decoded through the implicit format above. If this val were
   * moved above format, it would be built while format is still null.
   */
  implicit val operationsampleReads:Reads[(OperationWithSampleAndAnalysis,String)] = (
    (JsPath \ "operation").read[OperationWithSampleAndAnalysis] and
      (JsPath \ "user").read[String]
    ).tupled

}
