// Stand-in for the maker's IAEau client library and the IAEau computing server it calls: instead
// of sending the run to the server, the named model runs here, on the rows of the tables found in
// the input's "inputs" (a list of AquasysData). Rules of each model:
//
// IDENT_MOL_SIGNI (significant molecules of a STEP). Input rows: 0 location, 1 result,
//   2 remark code, 3 fraction, 4 method, 5 parameter code, 6 unit, 7 quantification limit,
//   8 accreditation, 9 uncertainty, 10 sample reference.
//   A parameter is significant when one of its rows has a result strictly above the row's
//   quantification limit (no limit counts as 0) and a remark code other than 2, 7 or 10 (below the
//   detection or quantification limits). Answer "Synthèse_A3.csv": one row a parameter, 21 cells:
//   0 number of rows, 1 parameter code, 2 number of quantified rows, 3 highest result,
//   20 "OUI" (significant) or "NON"; the others empty.
//
// CONFORMITY_SANDRE (conformity of analyses). Input rows: 0 station id, 1 sample number,
//   2 analysis number, 3 parameter code, 4 result, 5 unit, 6 remark code, 7 quantification limit.
//   Errors: E1 no parameter code; E2 no unit; E3 no result while the remark code is not 0 (not
//   done); E4 result below 0; E5 remark code 10 (below the quantification limit) with a result
//   above the quantification limit. Answer "Conformity.csv": one row an input row, 0 station id,
//   1 sample number, 2 analysis number, 3 the errors each followed by a comma ("E1,E4,"), or "NA".
//
// OUTLIER (outliers). Input 1 (history) and input 2 (values to check), rows: 0 sample date in
//   milliseconds, 1 parameter code, 2 result. A checked result is an outlier when it is outside both
//   the min-max range and mean ± 3 standard deviations of the history results of its parameter
//   (at least 2 of them are needed, else no error): OUT_HIGH above, OUT_LOW below. Answer
//   "Outliers.csv": one row a checked row, 0 date, 1 parameter, 2 the error or "NA".
//
// An unknown model or an input without readable tables answers None.
package fr.aquasys.daeau.iaeau

import fr.aquasys.daeau.iaeau.model.{AquasysData, AquasysDataColumn, IAVal}
import javax.inject.{Inject, Singleton}
import play.api.libs.json.JsValue

@Singleton
class IAEauCallUtil @Inject()() {

  def callIAEauSync(model: String, input: JsValue, code: String, name: String, user: String): Option[Seq[AquasysData]] = {
    (input \ "inputs").asOpt[Seq[AquasysData]].filter(_.nonEmpty).flatMap(inputs => model match {
      case "IDENT_MOL_SIGNI" => Some(Seq(significantMolecules(inputs.head.data)))
      case "CONFORMITY_SANDRE" => Some(Seq(conformity(inputs.head.data)))
      case "OUTLIER" if inputs.size >= 2 => Some(Seq(outliers(inputs.head.data, inputs(1).data)))
      case _ => None
    })
  }

  private def output(id: Int, file: String, names: Seq[String], rows: Seq[Seq[IAVal]]): AquasysData =
    AquasysData(id, Some(file), names.zipWithIndex.map { case (n, i) => AquasysDataColumn(i + 1, n, "text", i + 1) }, Some(file), rows)

  private def num(v: IAVal): Option[Double] = v.number.orElse(v.text.flatMap(t => scala.util.Try(t.toDouble).toOption))

  private def str(v: IAVal): Option[String] = v.text.filter(_.nonEmpty).orElse(v.number.map(d => if (d.isWhole) d.toLong.toString else d.toString))

  private def significantMolecules(rows: Seq[Seq[IAVal]]): AquasysData = {
    val byParameter = rows.filter(r => num(r(5)).isDefined).groupBy(r => num(r(5)).get).toSeq.sortBy(_._1)
    val result = byParameter.map { case (parameter, paramRows) =>
      val quantified = paramRows.filter(r => num(r(1)).exists(_ > num(r(7)).getOrElse(0d)) &&
        !num(r(2)).exists(Seq(2d, 7d, 10d).contains))
      Seq(IAVal(Some(paramRows.size.toDouble)), IAVal(Some(parameter)), IAVal(Some(quantified.size.toDouble)),
        IAVal(paramRows.flatMap(r => num(r(1))).reduceOption(_ max _))) ++ Seq.fill(16)(IAVal(None)) ++
        Seq(new IAVal(if (quantified.nonEmpty) "OUI" else "NON"))
    }
    output(4, "Synthèse_A3.csv", Seq("NbAnalyses", "CdParametre", "NbQuantifiees", "ResultatMax") ++ Seq.fill(16)("") :+ "Significatif", result)
  }

  private def conformity(rows: Seq[Seq[IAVal]]): AquasysData = {
    val result = rows.map { r =>
      val (parameter, result, unit, remark, lq) = (str(r(3)), num(r(4)), str(r(5)), str(r(6)), num(r(7)))
      val errors = Seq(
        "E1" -> parameter.isEmpty,
        "E2" -> unit.isEmpty,
        "E3" -> (result.isEmpty && !remark.contains("0")),
        "E4" -> result.exists(_ < 0),
        "E5" -> (remark.contains("10") && result.exists(v => lq.exists(v > _)))
      ).collect { case (e, true) => e + "," }.mkString
      Seq(r.head, r(1), r(2), new IAVal(if (errors.isEmpty) "NA" else errors))
    }
    output(2, "Conformity.csv", Seq("IdStation", "NumPrelevement", "NumAnalyse", "Erreurs"), result)
  }

  private def outliers(history: Seq[Seq[IAVal]], rows: Seq[Seq[IAVal]]): AquasysData = {
    val previous = history.groupBy(r => str(r(1))).mapValues(_.flatMap(r => num(r(2))))
    val result = rows.map { r =>
      val values = previous.getOrElse(str(r(1)), Seq())
      val error = num(r(2)).filter(_ => values.size >= 2).flatMap { v =>
        val mean = values.sum / values.size
        val deviation = math.sqrt(values.map(x => (x - mean) * (x - mean)).sum / values.size)
        if (v > values.max && v > mean + 3 * deviation) Some("OUT_HIGH")
        else if (v < values.min && v < mean - 3 * deviation) Some("OUT_LOW")
        else None
      }
      Seq(r.head, r(1), new IAVal(error.getOrElse("NA")))
    }
    output(3, "Outliers.csv", Seq("Date", "CdParametre", "Erreurs"), result)
  }
}
