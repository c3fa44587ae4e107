/*
 * Holds one flat record that joins a sampling operation with up to five fields of its sample, and
 * the three ways that record is built: from domain objects, from a SQL row and from JSON.
 * toOperationOutput copies an OperationSieau and an optional Sample into the record, parser maps a
 * 43-column result row onto it, and the JSON format serves both reading and writing. The
 * operationsampleReads reader wraps that format to take an operation together with a user string.
 * All three builders rely on the same field order, so a field added or moved in the case class
 * must be mirrored in each of them.
 */
package domain.output

import model.{OperationSieau, Sample}
import org.joda.time.DateTime
import play.api.libs.json._

object OperationWithSample {

  import ai.x.play.json.Jsonx
  /**
   * Jsonx derives Reads and Writes for all 43 fields in one call. The reader at the bottom of the
   * object resolves this implicit, and object members initialise top to bottom, so this val must
   * stay declared above it.
   */
  implicit val format: Format[OperationWithSample] = Jsonx.formatCaseClass[OperationWithSample]

  import play.api.libs.functional.syntax._

  /**
   * Arguments are passed by position: the first 38 come straight from the operation, and the last
   * five come from the sample. Several of those last five are renamed on the way: labo becomes
   * laboratoryId, laboNumber becomes analysisNumber and refLabo becomes refAnalysis. With no
   * sample, each flatMap yields None, which gives the same result as the case class defaults. A
   * sample whose own field is None also gives None.
   */
  def toOperationOutput(operation: OperationSieau, sample: Option[Sample] = None) = OperationWithSample(
    operation.id,
    operation.qualitometer,
    operation.dateStart,
    operation.hourStart,
    operation.dateEnd,
    operation.hourEnd,
    operation.length,
    operation.averageWidth,
    operation.interpretation,
    operation.qualification,
    operation.status,
    operation.comment,
    operation.principalConservationMode,
    operation.secondConservationMode,
    operation.wetArea,
    operation.particularSituation,
    operation.point,
    operation.determiner,
    operation.producer,
    operation.sampler,
    operation.support,
    operation.biologicalProtocol,
    operation.speed,
    operation.shady,
    operation.continue,
    operation.resultComment,
    operation.microSampling,
    operation.seasonality,
    operation.localization,
    operation.producerContact,
    operation.samplerContact,
    operation.determinerContact,
    operation.analysisMethod,
    operation.accreditation,
    operation.bankingAuthorization,
    operation.campaignCode,
    operation.majDate,
    operation.majLogin,
    sample.flatMap(_.producerRef),
    sample.flatMap(_.labo),
    sample.flatMap(_.laboNumber),
    sample.flatMap(_.refLabo),
    sample.flatMap(_.fraction)
  )

  import anorm.SqlParser._
  import anorm._

  // Columns are read by position, in the order of the case class fields
  val parser: RowParser[OperationWithSample] = {
    // Anorm column indexes start at 1, so index n feeds field n. Each get type must match its
    // field: for example, column 33 is read as Option[Int] for analysisMethod, while its
    // neighbours are Double or String. Reading a column with the wrong type makes the row fail to
    // parse instead of producing a value.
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
      get[Option[Double]](19) ~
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
      get[Option[Double]](40) ~
      get[Option[String]](41) ~
      get[Option[String]](42) ~
      get[Option[String]](43) map {
      // The chained ~ results are taken apart by position, so these binder names are local only
      // and need not match field names. For example, continueField lands in the continue field
      // simply because it sits 25th.
      case id~qualitometer~dateStart~hourStart~dateEnd~hourEnd~length~averageWidth~interpretation~qualification~status~comment~principalConservationMode~secondConservationMode~wetArea~particularSituation~point~determiner~producer~sampler~support~biologicalProtocol~speed~shady~continueField~resultComment~microSampling~seasonality~
localization~producerContact~samplerContact~determinerContact~analysisMethod~accreditation~bankingAuthorization~campaignCode~majDate~majLogin~producerRef~laboratoryId~analysisNumber~refAnalysis~fraction =>
      // The binders are passed positionally into the 43-argument constructor. Because of that,
      // swapping two binders of the same type, such as two Option[Double] values, still compiles
      // but silently puts data in the wrong field.
      OperationWithSample(id, qualitometer, dateStart,hourStart,dateEnd,hourEnd,length,averageWidth,interpretation,qualification,status,comment,principalConservationMode,secondConservationMode,wetArea,particularSituation,point,determiner,producer,sampler,support,
biologicalProtocol, speed, shady,continueField, resultComment,microSampling,seasonality,localization,producerContact,samplerContact,determinerContact,analysisMethod,accreditation,bankingAuthorization,campaignCode,majDate,majLogin,producerRef,laboratoryId,analysisNumber,refAnalysis,fraction)
    }
  }

  // Yields a (OperationWithSample, String) pair from a JSON object such as {"operation": {...},
  // "user": "x"}. Both keys are required, so a body without "user", or with a non-string "user",
  // gives a JsError rather than a pair.
  implicit val operationsampleReads =
    ((__ \ "operation").read[OperationWithSample] and
      (__ \ "user").read[String])  tupled

}

/**
 * All 43 fields are optional. Only the five sample-derived fields at the end have defaults, so the
 * record can be built from an operation alone.
 */
case class OperationWithSample(
                                id: Option[Double],
                                qualitometer: Option[Double],
                                dateStart: Option[DateTime],
                                hourStart: Option[DateTime],
                                dateEnd: Option[DateTime],
                                hourEnd: Option[DateTime],
                                length: Option[Double],
                                averageWidth: Option[Double],
                                interpretation: Option[String],
                                qualification: Option[Double],
                                status: Option[Double],
                                comment: Option[String],
                                principalConservationMode: Option[Double],
                                secondConservationMode: Option[Double],
                                wetArea: Option[Double],
                                particularSituation: Option[Double],
                                point: Option[Double],
                                determiner: Option[Double],
                                producer: Option[Double],
                                sampler: Option[Double],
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
                                bankingAuthorization:Option[String],
                                campaignCode: Option[Double],
                                majDate: Option[DateTime],
                                majLogin: Option[String],
                                producerRef: Option[String] = None,
                                laboratoryId: Option[Double] = None,
                                analysisNumber: Option[String] = None,
                                refAnalysis: Option[String] = None,
                                fraction: Option[String] = None
                              )
