package domain

import play.api.libs.json._

/**
 * A parameter of the referential: its code and, for a calculated parameter, the codes it is
 * computed from, separated by ';' (e.g. "1301;1302").
 */
case class Parameter(code: String, computedParameterCode: Option[String])

object Parameter {
  // Reads {"code": "5907", "computedParameterCode": "1301;1302"}; the second key may be missing
  implicit val format: OFormat[Parameter] = Json.format[Parameter]
}
