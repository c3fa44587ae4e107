// Stand-in for the maker's data access library (CMS DAO): stores a CMS message and its documents.
package fr.aquasys.daeau.cms.itf

import com.google.inject.ImplementedBy
import fr.aquasys.daeau.cms.domain.input.CmsInput

@ImplementedBy(classOf[AnormCmsDao])
trait CmsDao {
  /** Stores the CMS and the names of its documents; answers the new CMS id. */
  def createWithDocument(cms: CmsInput, documents: Seq[String]): Double
}
