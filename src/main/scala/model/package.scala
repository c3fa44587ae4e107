package object model extends play.api.libs.json.JodaReads with play.api.libs.json.JodaWrites {
  // Dates are written as their epoch milliseconds, as the JSON of the replies has them
  implicit val dateTimeNumberWrites: JodaDateTimeNumberWrites.type = JodaDateTimeNumberWrites
}
