package domain
package object output extends play.api.libs.json.JodaReads with play.api.libs.json.JodaWrites
