// Stand-in for the maker's data access library (quality state DAO): the states of qualitometers.
package fr.aquasys.daeau.quality.itf

import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.domain.input.SearchStateInput
import fr.aquasys.daeau.quality.model.QualitometerState

@ImplementedBy(classOf[AnormQualityStateDao])
trait QualityStateDao {
  def getAllQualityState(): Seq[QualitometerState]

  def getQualitometerStates(id: Double): Seq[QualitometerState]

  /** Replaces the states of the qualitometer by the given ones; answers the number inserted. */
  def updateQualitometerStates(id: Double, states: Seq[QualitometerState]): Int

  /** The states whose period meets [startDate, endDate], of the given stations. */
  def searchStates(criteria: SearchStateInput): Seq[QualitometerState]

  /** Answers the new state id. */
  def create(state: QualitometerState): Double

  def update(state: QualitometerState): Int

  def delete(stationId: Double, stateId: Double): Int
}
