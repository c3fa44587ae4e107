// Stand-in for the maker's data access library (qualitometer DAO): qualitometres rows; an admin
// (utilisateurs.isadmin = '1') sees every qualitometer, another user those granted to its login in
// the stand-in table utilisateurs_stations; statistics count the rows of
// qualitometres_points_operations; links are stations_contributeurs and stations_reseaux rows; a new
// qualitometer gets the greatest id + 1; update and updateLinks replace each link list given.
package fr.aquasys.daeau.quality.itf

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.aquasys.daeau.quality.domain.{QualitometerLinks, QualitometerWithLinks}
import fr.aquasys.daeau.quality.domain.output.QualitometerStatOutput
import fr.aquasys.daeau.quality.model.{Qualitometer, QualitometerLight}
import fr.aquasys.daeau.station.domain.input.GetAllQueryParams
import fr.aquasys.daeau.station.links.contributor.StationContributor
import fr.aquasys.daeau.station.links.network.StationNetwork
import play.api.db.Database

class AnormQualitometerDao @Inject()(database: Database) extends QualitometerDao {

  // qualitometres rows (with their operation statistics), with the given condition, among ids when given
  private def select[T](parser: RowParser[T], ids: Option[Seq[Double]], condition: String = "true",
                        params: Seq[NamedParameter] = Nil): Seq[T] =
    if (ids.exists(_.isEmpty)) Seq.empty else database.withConnection { implicit c =>
      SQL(s"""select q.*, count(o.codeoperation) as nboperations, min(o.datedebut) as premiereoperation,
                     max(o.datedebut) as derniereoperation
              from qualitometres q left join qualitometres_points_operations o on o.codequalitometre = q.codequalitometre
              where $condition ${if (ids.isDefined) "and q.codequalitometre in ({ids})" else ""}
              group by q.codequalitometre order by q.codequalitometre""")
        .on(params ++ ids.map(i => ("ids" -> i): NamedParameter): _*).as(parser.*)
    }

  private def allowed(allowedIds: Option[Seq[Int]]) = allowedIds.map(_.map(_.toDouble))

  override def get(code: String): Option[Qualitometer] =
    select(Qualitometer.parser, None, "q.codebss = {code}", Seq("code" -> code)).headOption

  override def get(id: Int): Option[Qualitometer] = select(Qualitometer.parser, Some(Seq(id.toDouble))).headOption

  override def getAll(user: String): Seq[Qualitometer] =
    select(Qualitometer.parser, None, """(exists (select 1 from utilisateurs where login = {user} and isadmin = '1')
      or q.codequalitometre in (select codequalitometre from utilisateurs_stations where login = {user}))""", Seq("user" -> user))

  override def getAll(ids: Seq[Double]): Seq[Qualitometer] = select(Qualitometer.parser, Some(ids))

  override def getAllLight(stations: Seq[Double]): Seq[QualitometerLight] = select(QualitometerLight.parser, Some(stations))

  override def getAllLight(queryParams: Option[GetAllQueryParams]): Seq[QualitometerLight] = getAllLight(queryParams, None)

  override def getAllLight(queryParams: Option[GetAllQueryParams], allowedIds: Option[Seq[Int]]): Seq[QualitometerLight] =
    select(QualitometerLight.parser, allowed(allowedIds))

  override def getAllWithStats(ids: Seq[Double]): Seq[QualitometerStatOutput] = select(QualitometerStatOutput.parser, Some(ids))

  override def getAllWithStats(queryParams: Option[GetAllQueryParams]): Seq[QualitometerStatOutput] = getAllWithStats(queryParams, None)

  override def getAllWithStats(queryParams: Option[GetAllQueryParams], allowedIds: Option[Seq[Int]]): Seq[QualitometerStatOutput] =
    select(QualitometerStatOutput.parser, allowed(allowedIds))

  override def getListSpecific(allowedIds: Option[Seq[Int]]): Seq[QualitometerLight] = getAllLight(None, allowedIds)

  private val withCoordinates = "q.x is not null and q.y is not null"

  override def getAllWithGeoOutput(): Seq[Qualitometer] = select(Qualitometer.parser, None, withCoordinates)

  override def getAllWithGeoOutputByIds(ids: Seq[Double]): Seq[Qualitometer] = select(Qualitometer.parser, Some(ids), withCoordinates)

  override def getAllCodes: Seq[String] = database.withConnection { implicit c =>
    SQL("select codebss from qualitometres where codebss is not null order by codebss").as(scalar[String].*)
  }

  override def getAllTypes: Seq[Int] = database.withConnection { implicit c =>
    SQL("select distinct typestation from qualitometres where typestation is not null order by typestation").as(scalar[Int].*)
  }

  override def getWithLinks(id: Int): Option[QualitometerWithLinks] = get(id).map { q =>
    database.withConnection { implicit c =>
      QualitometerWithLinks.fromQualitometer(q,
        SQL("select * from stations_contributeurs where idstation = {id} order by idcontributeur, datedebut")
          .on("id" -> q.id).as(StationContributor.parser.*),
        SQL("select * from stations_reseaux where idstation = {id} order by idreseau, datedebut")
          .on("id" -> q.id).as(StationNetwork.parser.*))
    }
  }

  // replaces the station's links of each kind given; the number of links written
  private def saveLinks(id: Double, contributors: Option[Seq[StationContributor]], networks: Option[Seq[StationNetwork]])
                       (implicit c: Connection): Int =
    contributors.map { links =>
      SQL("delete from stations_contributeurs where idstation = {id}").on("id" -> id).executeUpdate()
      links.map(l => SQL("""insert into stations_contributeurs(idstation, idcontributeur, datedebut, datefin)
                            values ({id}, {contributor}, {start}, {end})""")
        .on("id" -> id, "contributor" -> l.idContributor, "start" -> l.startDate.map(_.toDate), "end" -> l.endDate.map(_.toDate))
        .executeUpdate()).sum
    }.getOrElse(0) + networks.map { links =>
      SQL("delete from stations_reseaux where idstation = {id}").on("id" -> id).executeUpdate()
      links.map(l => SQL("insert into stations_reseaux(idstation, idreseau, datedebut, datefin) values ({id}, {network}, {start}, {end})")
        .on("id" -> id, "network" -> l.idNetwork, "start" -> l.startDate.map(_.toDate), "end" -> l.endDate.map(_.toDate))
        .executeUpdate()).sum
    }.getOrElse(0)

  private def fields(q: QualitometerWithLinks, id: Double): Seq[NamedParameter] = Seq("id" -> id, "code" -> q.code,
    "name" -> q.name, "designation" -> q.designation, "x" -> q.x, "y" -> q.y, "projection" -> q.projection,
    "type" -> q.stationType, "waterShed" -> q.waterShed, "contact" -> q.contactCode)

  override def insert(qualitometer: QualitometerWithLinks): Option[(Int, Double)] = database.withTransaction { implicit c =>
    val id = SQL("select coalesce(max(codequalitometre), 0) + 1 from qualitometres").as(scalar[Double].single)
    val inserted = SQL("""insert into qualitometres(codequalitometre, codebss, nom, designation, x, y, projection, typestation,
                            codebassinversant, codecontact)
                          values ({id}, {code}, {name}, {designation}, {x}, {y}, {projection}, {type}, {waterShed}, {contact})""")
      .on(fields(qualitometer, id): _*).executeUpdate()
    saveLinks(id, qualitometer.contributors, qualitometer.networks)
    Some((inserted, id))
  }

  override def update(qualitometer: QualitometerWithLinks): Int = database.withTransaction { implicit c =>
    val id = qualitometer.id.getOrElse(-1d)
    val updated = SQL("""update qualitometres set codebss = {code}, nom = {name}, designation = {designation}, x = {x}, y = {y},
                           projection = {projection}, typestation = {type}, codebassinversant = {waterShed}, codecontact = {contact}
                         where codequalitometre = {id}""").on(fields(qualitometer, id): _*).executeUpdate()
    if (updated > 0) saveLinks(id, qualitometer.contributors, qualitometer.networks)
    updated
  }

  override def updateLinks(links: QualitometerLinks): Int = database.withTransaction { implicit c =>
    saveLinks(links.id, links.contributors, links.networks)
  }

  override def delete(id: Int, qualitometer: Qualitometer): Int = database.withTransaction { implicit c =>
    Seq("stations_contributeurs" -> "idstation", "stations_reseaux" -> "idstation", "stations_massesdeau" -> "idstation",
      "qualitometres_points" -> "codequalitometre", "utilisateurs_stations" -> "codequalitometre").foreach {
      case (table, column) => SQL(s"delete from $table where $column = {id}").on("id" -> qualitometer.id).executeUpdate()
    }
    SQL("delete from qualitometres where codequalitometre = {id}").on("id" -> qualitometer.id).executeUpdate()
  }

  override def getByWaterShed(waterShed: Double): Seq[Qualitometer] =
    select(Qualitometer.parser, None, "q.codebassinversant = {waterShed}", Seq("waterShed" -> waterShed))

  override def updateContact(user: String, id: Int, contactCode: Double): Int = database.withConnection { implicit c =>
    SQL("update qualitometres set codecontact = {contact}, loginmaj = {user}, datemaj = now() where codequalitometre = {id}")
      .on("contact" -> contactCode, "user" -> user, "id" -> id).executeUpdate()
  }

  override def updateLocalisation(user: String, id: Int, x: Double, y: Double, projection: Double): Int =
    database.withConnection { implicit c =>
      SQL("""update qualitometres set x = {x}, y = {y}, projection = {projection}, loginmaj = {user}, datemaj = now()
             where codequalitometre = {id}""")
        .on("x" -> x, "y" -> y, "projection" -> projection, "user" -> user, "id" -> id).executeUpdate()
    }

  override def getBSSCode(id: Double): Option[String] = database.withConnection { implicit c =>
    SQL("select codebss from qualitometres where codequalitometre = {id}").on("id" -> id).as(scalar[String].singleOpt)
  }
}
