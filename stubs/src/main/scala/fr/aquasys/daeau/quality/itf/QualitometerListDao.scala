// Stand-in for the maker's data access library (qualitometer lists DAO): qualitometers by taxon
// and by integration job.
package fr.aquasys.daeau.quality.itf

import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.domain.output.QualitometerListOutput
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormQualitometerListDao])
trait QualitometerListDao {
  /** the qualitometers whose operations on that support have the taxon in their lists */
  def getQualitometersByTaxon(code: String, codeTaxon: String): Seq[QualitometerListOutput]
  /** the codes of the qualitometers whose operations were integrated by that job between the dates */
  def getQualitometersCodeByJob(job: String, startDate: DateTime, endDate: DateTime): Seq[String]
}
