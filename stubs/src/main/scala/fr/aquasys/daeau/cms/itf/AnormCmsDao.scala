// Stand-in for the maker's data access library (CMS DAO): the CMS goes to the stand-in table cms
// with the next id (max + 1), each document name to cms_documents; cities are stored comma-joined.
package fr.aquasys.daeau.cms.itf

import anorm.SqlParser.scalar
import anorm._
import fr.aquasys.daeau.cms.domain.input.CmsInput
import javax.inject.Inject
import play.api.db.Database

class AnormCmsDao @Inject()(database: Database) extends CmsDao {
  override def createWithDocument(cms: CmsInput, documents: Seq[String]): Double = database.withTransaction { implicit c =>
    val id = SQL("select coalesce(max(id), 0) + 1 from cms").as(scalar[Double].single)
    SQL("""insert into cms (id, titre, soustitre, idcategorie, commentaire, auteur, lien, x, y, projection, statut,
             datecms, datedebut, datefin, datemaj, niveau, loginmaj, nomdocument, adresse, lieu, idcontact, login,
             villes, notification, ordre)
           values ({id}, {title}, {subtitle}, {idCategory}, {comment}, {author}, {link}, {x}, {y}, {projection}, {status},
             {date}, {startDate}, {endDate}, {updateDate}, {level}, {updateLogin}, {documentName}, {address}, {place},
             {idContact}, {login}, {cities}, {notification}, {displayOrder})""")
      .on("id" -> id, "title" -> cms.title, "subtitle" -> cms.subtitle, "idCategory" -> cms.idCategory,
        "comment" -> cms.comment, "author" -> cms.author, "link" -> cms.link, "x" -> cms.x, "y" -> cms.y,
        "projection" -> cms.projection, "status" -> cms.status, "date" -> cms.date.map(_.toDate),
        "startDate" -> cms.startDate.map(_.toDate), "endDate" -> cms.endDate.map(_.toDate),
        "updateDate" -> cms.updateDate.map(_.toDate), "level" -> cms.level, "updateLogin" -> cms.updateLogin,
        "documentName" -> cms.documentName, "address" -> cms.address, "place" -> cms.place,
        "idContact" -> cms.idContact, "login" -> cms.login, "cities" -> cms.cities.mkString(","),
        "notification" -> cms.notification, "displayOrder" -> cms.displayOrder)
      .executeUpdate()
    documents.foreach { name =>
      SQL("insert into cms_documents (idcms, nom) values ({id}, {name})").on("id" -> id, "name" -> name).executeUpdate()
    }
    id
  }
}
