// Stand-in for the maker's data access library (environmental condition DAO) on the project's table
// qualitometres_points_operations_env; a new condition gets the next id (max + 1) of its operation.
package fr.aquasys.daeau.quality.itf

import anorm.SqlParser.scalar
import anorm._
import fr.aquasys.daeau.quality.domain.input.EnvironmentalConditionInput
import fr.aquasys.daeau.quality.model.EnvironmentalCondition
import javax.inject.Inject
import play.api.db.Database

class AnormEnvironmentalConditionDao @Inject()(database: Database) extends EnvironmentalConditionDao {
  override def getAll(qualitometer: Double, operation: Double): Seq[EnvironmentalCondition] = database.withConnection { implicit c =>
    SQL("select * from qualitometres_points_operations_env where codequalitometre = {qualitometer} and codeoperation = {operation}")
      .on("qualitometer" -> qualitometer, "operation" -> operation).as(EnvironmentalCondition.parser.*)
  }

  override def create(qualitometer: Double, operation: Double, condition: EnvironmentalConditionInput): (Double, Int) =
    database.withTransaction { implicit c =>
      val id = SQL("""select coalesce(max(codeenv), 0) + 1 from qualitometres_points_operations_env
                      where codequalitometre = {qualitometer} and codeoperation = {operation}""")
        .on("qualitometer" -> qualitometer, "operation" -> operation).as(scalar[Double].single)
      (id, SQL("""insert into qualitometres_points_operations_env (codequalitometre, codeoperation, codeenv, codeparametre, valeur, commentaire)
                  values ({qualitometer}, {operation}, {id}, {parameterCode}, {value}, {comment})""")
        .on(params(qualitometer, operation, id, condition): _*).executeUpdate())
    }

  override def update(qualitometer: Double, operation: Double, id: Double, condition: EnvironmentalConditionInput): Int =
    database.withConnection { implicit c =>
      SQL("""update qualitometres_points_operations_env set codeparametre = {parameterCode}, valeur = {value}, commentaire = {comment}
             where codequalitometre = {qualitometer} and codeoperation = {operation} and codeenv = {id}""")
        .on(params(qualitometer, operation, id, condition): _*).executeUpdate()
    }

  override def delete(qualitometer: Double, operation: Double, id: Double): Int = database.withConnection { implicit c =>
    SQL("delete from qualitometres_points_operations_env where codequalitometre = {qualitometer} and codeoperation = {operation} and codeenv = {id}")
      .on("qualitometer" -> qualitometer, "operation" -> operation, "id" -> id).executeUpdate()
  }

  private def params(qualitometer: Double, operation: Double, id: Double, condition: EnvironmentalConditionInput): Seq[NamedParameter] =
    Seq[NamedParameter]("qualitometer" -> qualitometer, "operation" -> operation, "id" -> id,
      "parameterCode" -> condition.parameterCode, "value" -> condition.value, "comment" -> condition.comment)
}
