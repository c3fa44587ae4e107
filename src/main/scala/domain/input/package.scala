package domain
package object input extends play.api.libs.json.JodaReads with play.api.libs.json.JodaWrites
