package object model extends play.api.libs.json.JodaReads with play.api.libs.json.JodaWrites
