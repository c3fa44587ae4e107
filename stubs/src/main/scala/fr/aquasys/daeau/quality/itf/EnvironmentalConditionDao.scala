// Stand-in for the maker's data access library (environmental condition DAO): the environmental
// conditions of an operation.
package fr.aquasys.daeau.quality.itf

import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.domain.input.EnvironmentalConditionInput
import fr.aquasys.daeau.quality.model.EnvironmentalCondition

@ImplementedBy(classOf[AnormEnvironmentalConditionDao])
trait EnvironmentalConditionDao {
  def getAll(qualitometer: Double, operation: Double): Seq[EnvironmentalCondition]

  /** Answers (new condition id, number of inserted rows). */
  def create(qualitometer: Double, operation: Double, condition: EnvironmentalConditionInput): (Double, Int)

  def update(qualitometer: Double, operation: Double, id: Double, condition: EnvironmentalConditionInput): Int

  def delete(qualitometer: Double, operation: Double, id: Double): Int
}
