/*
 * Record pairing a sample identifier with its finality and qualitometer identifier.
 */
package model

case class FinalitySampling (
                              sampleId : Double,
                              finality : String,
                              qualitometerId : Double
                            )
