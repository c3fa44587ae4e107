package utils

object AbstractDao {
  /**
   * The insert statement of the columns into the table, one {column} placeholder a column, for
   * BatchSql: getStringInsert("t", List("a", "b")) gives "insert into t (a, b) values ({a}, {b})".
   */
  def getStringInsert(table: String, columns: List[String]): String =
    s"insert into $table (${columns.mkString(", ")}) values (${columns.map(c => s"{$c}").mkString(", ")})"
}
