/*
 * Computes figures by listing analysis tables through a name pattern, then counting rows or
 * distinct parameters in a given table, plus fixed counts of operations, samples and campaigns.
 * The names getTables returns fit the tableName argument of getAnalysisCount and getParameters,
 * and each method opens its own connection.
 */
package dao

import javax.inject.Inject

import dao.itf.KeyFigureDao
import anorm._
import anorm.SqlParser.scalar
import play.api.db.Database

class AnormKeyFigureDao @Inject() (database: Database) extends KeyFigureDao {

  override def getTables(): Seq[String] = {
    // In LIKE, _ matches one character and % any run, so analyses_01 and analysesX0abc both match.
    val likeTable = "analyses_0%"
    database.withConnection { implicit c =>
      // #$ inlines the value into the query text instead of binding it
      SQL"select table_name from information_schema.tables where table_name like '#$likeTable'"
        .as(scalar[String].*)
    }
  }

  /**
   * count(*) returns exactly one row, which single requires; it throws otherwise.
   */
  override def getAnalysisCount(tableName: String): Int = {
    database.withConnection { implicit c =>
      // table names cannot be bound, so the name is inlined
      SQL"select count(*) from #$tableName"
        .as(scalar[Int].single)
    }
  }

  override def getOperationCount(): Int = {
    database.withConnection { implicit c =>
      SQL"select count(*) from qualitometres_points_operations"
        .as(scalar[Int].single)
    }
  }

  override def getParameters(tableName: String): Seq[String] = {
    database.withConnection { implicit c =>
      // Each non-null parameter code appears once, in database order.
      SQL"select DISTINCT(codeparametre) from #$tableName where codeparametre IS NOT NULL"
        .as(scalar[String].*)
    }
  }

  override def getDenombrement(): Int = {
    database.withConnection { implicit c =>
      SQL"select count(*) from qualitometres_operations_prelevements"
        .as(scalar[Int].single)
    }
  }

  override def getCountCampaign(): Int = {
    database.withConnection { implicit c =>
      // typedemande is compared as text, so only '2' and '3' count.
      SQL"select count(*) from campagnes where typedemande = '2' or typedemande = '3'"
        .as(scalar[Int].single)
    }
  }
}
