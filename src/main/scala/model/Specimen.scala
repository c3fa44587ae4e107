/*
 * Immutable specimen record with numeric ids, and its start date and start hour held as separate
 * Joda DateTime values.
 */
package model

import org.joda.time.DateTime

case class Specimen(id: Double, sampleId: Double, startDate: DateTime, startHour: DateTime, reference: String,
                    comment: Option[String], preservationMethod: Option[String], qualitometerId: Double)
