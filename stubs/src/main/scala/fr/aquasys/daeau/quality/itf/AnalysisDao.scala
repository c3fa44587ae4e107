// Stand-in for the maker's data access library (quality analysis DAO): analysis search over the
// stations' analyses_<code> tables, and the analysis controls.
package fr.aquasys.daeau.quality.itf

import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.domain.input.SearchAnalysisInput
import fr.aquasys.daeau.quality.model.{AnalysisControl, QualitometerLight, SearchAnalysisResult}

@ImplementedBy(classOf[AnormAnalysisDao])
trait AnalysisDao {
  def searchAnalysis(criteria: SearchAnalysisInput, qualitometers: Seq[QualitometerLight]): Seq[SearchAnalysisResult]

  def getAllAnalysisControl: Seq[AnalysisControl]
}
