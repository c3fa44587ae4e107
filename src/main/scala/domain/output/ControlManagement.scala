package domain.output

import domain.input.AnalysisThresholdInput
import model.Analysis
import model.Sample
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JsPath
import play.api.libs.json.OWrites

/**
 * One control finding; the writer below serialises it as a JSON object with exactly the keys
 * "code" and "message".
 */
case class ControlManagement(code: String, message: String)

object ControlManagement {
  implicit def writes: OWrites[ControlManagement] = {
    (
      (JsPath \ "code").write[String] and
      (JsPath \ "message").write[String]
    )(unlift(ControlManagement.unapply))
  }

  //Résultat inférieur au seuil de contrôle
  def ERR_AQ_1(analysisThresholdInput: AnalysisThresholdInput, analysis: Analysis): Option[ControlManagement] = {
    // flatten drops the undefined thresholds, so only the defined ones take part in the
    // comparison.
    val thresholds =
      Array(
        analysisThresholdInput.threshold1,
        analysisThresholdInput.threshold2,
        analysisThresholdInput.threshold3,
        analysisThresholdInput.threshold4
      ).flatten

    // At least one of the four thresholds must be defined, because min on an empty array throws.
    val min = thresholds.min

    // With no parameter or no measure there is nothing to compare, so the control returns no
    // finding.
    val (code, value) = (for {
      parameter <- analysis.parameter
      result <- analysis.measure
    } yield (parameter, result)) match {
      case Some(x) => x
      case None    => return None
    }

    // parameterCode must be defined, because get throws on None. The comparison is strict, so a
    // value equal to the lowest threshold passes; with thresholds 2 and 5, a value of 1.9 fires
    // and 2 does not.
    val comparator =
      (analysisThresholdInput.parameterCode.get == code && value < min)

    // && binds tighter than ||. The control fires when the input has no unit, or when both units
    // are defined and equal; a unit on the input with none on the analysis never fires.
    if (
      analysisThresholdInput.unit.isEmpty && comparator ||
      (analysisThresholdInput.unit.isDefined && analysis.unit.isDefined) &&
      (analysisThresholdInput.unit.get == analysis.unit.get) &&
      comparator
    ) {
      Some(ControlManagement("ERR.AQ.1", "Le résultat est inférieur au seuil de contrôle"))
    } else {
      None
    }
  }

  //Résultat supérieur au seuil de contrôle
  def ERR_AQ_2(analysisThresholdInput: AnalysisThresholdInput, analysis: Analysis): Option[ControlManagement] = {
    val thresholds =
      Array(
        analysisThresholdInput.threshold1,
        analysisThresholdInput.threshold2,
        analysisThresholdInput.threshold3,
        analysisThresholdInput.threshold4
      ).flatten

    // At least one threshold must be defined, because max on an empty array throws.
    val max = thresholds.max

    val (code, value) = (for {
      parameter <- analysis.parameter
      result <- analysis.measure
    } yield (parameter, result)) match {
      case Some(x) => x
      case None    => return None
    }

    // Strict comparison, so a value equal to the highest threshold passes; parameterCode.get
    // throws if it is undefined.
    val comparator =
      (analysisThresholdInput.parameterCode.get == code && value > max)

    // Same grouping as ERR_AQ_1: either the input has no unit, or both units are defined and
    // equal.
    if (
      analysisThresholdInput.unit.isEmpty && comparator ||
      (analysisThresholdInput.unit.isDefined && analysis.unit.isDefined) &&
      (analysisThresholdInput.unit.get == analysis.unit.get) &&
      comparator
    ) {
      Some(ControlManagement("ERR.AQ.2", "Le résultat est supérieur au seuil de contrôle"))
    } else {
      None
    }
  }

  //Le code de qualification n'est pas renseigné
  def ERR_AQ_3(analysis: Analysis): Option[ControlManagement] = {
    // An absent qualification and an empty string are both treated as missing.
    if (analysis.qualification.isEmpty || analysis.qualification.get.isEmpty) {
      Some(
        ControlManagement("ERR.AQ.3", "Le code de qualification n'est pas renseigné")
      )
    } else {
      None
    }
  }

  //Le code de statut n'est pas renseigné
  def ERR_AQ_4(analysis: Analysis): Option[ControlManagement] = {
    if (analysis.status.isEmpty || analysis.status.get.isEmpty) {
      Some(ControlManagement("ERR.AQ.4", "Le code de statut n'est pas renseigné"))
    } else {
      None
    }
  }

  //En l'absence de résultat, la qualification ne peut être Correcte
  def ERR_AQ_5(analysis: Analysis): Option[ControlManagement] = {
    // The getOrElse default can never equal "1", so a missing qualification never fires this
    // control.
    if (analysis.measure.isEmpty && analysis.qualification.getOrElse("4") == "1") {
      Some(ControlManagement("ERR.AQ.5", "En l'absence de résultat, la qualification ne peut être Correcte"))
    } else {
      None
    }
  }

  //En l'absence de code remarque, le statut doit être Donnée brute
  def ERR_AQ_6(analysis: Analysis): Option[ControlManagement] = {
    if (analysis.remarkCode.isEmpty || analysis.remarkCode.get.isEmpty) {
      // A missing status counts as different from "1", so it fires when the remark code is also
      // missing.
      if ("1" != analysis.status.getOrElse("")) {
        Some(
          ControlManagement("ERR.AQ.6", "En l'absence de code remarque, le statut doit être Données brute")
        )
      } else {
        None
      }
    } else {
      None
    }
  }

  //Si le code remarque est absent ou vaut 0 (non fait) 5
  //(incomptable) ou 6 (non individualisable), le résultat de l'analyse ne doit pas être renseigné
  def ERR_AQ_7(analysis: Analysis): Option[ControlManagement] = {
    analysis.measure match {
      case Some(_) =>
        val remark = analysis.remarkCode
        // An absent remark code with a measure present fires this control.
        if (remark.isEmpty || remark.get == "0" || remark.get == "5" || remark.get == "6") {
          Some(
            ControlManagement(
              "ERR.AQ.7",
              "Si le code remarque est absent ou vaut 0 (non fait) 5 (incomptable) ou 6 (non individualisable), le résultat de l'analyse ne doit pas être renseigné"
            )
          )
        } else {
          None
        }
      case None => None
    }
  }

  //Si le code remarque est différent de 0 (non fait) 5 (incomptable)
  //ou 6 (non individualisable), le résultat de l'analyse ne doit pas être renseigné
  def ERR_AQ_8(analysis: Analysis): Option[ControlManagement] = {
    analysis.measure match {
      case Some(_) =>
        None
      case None =>
        val remark = analysis.remarkCode
        // Fires only when the measure is absent and a remark code other than 0, 5 or 6 is present;
        // an absent remark code never fires.
        if (remark.isDefined && (remark.get != "0" && remark.get != "5" && remark.get != "6")) {
          Some(
            ControlManagement(
              "ERR.AQ.8",
              "Si le code remarque est différent de 0 (non fait) 5 (incomptable) ou 6 (non individualisable), le résultat de l'analyse ne doit pas être renseigné"
            )
          )
        } else {
          None
        }
    }
  }

  //Si le code remarque vaut 1 (domaine de validité) le résultat est égal à la limite de quantification de la méthode
  def ERR_AQ_9(analysis: Analysis): Option[ControlManagement] = {
    analysis.remarkCode match {
      case Some("1") =>
        // If either the measure or the quantification limit is absent, nothing is compared and no
        // finding is returned.
        if (analysis.measure.isDefined && analysis.quantificationLimit.isDefined && analysis.measure.get != analysis.quantificationLimit.get) {
          Some(
            ControlManagement(
              "ERR.AQ.9",
              "Le code remarque est 1 (domaine de validité) mais le résultat n'est pas égal à la limite de quantification de la méthode"
            )
          )
        } else {
          None
        }
      case Some(_) => None
      case None    => None
    }
  }

  //Si le code remarque vaut 7 (Traces) / 10 (Inférieur à la LQ)
  //le résultat est égal à la limite de quantification
  def ERR_AQ_10(analysis: Analysis): Option[ControlManagement] = {
    analysis.remarkCode match {
      case Some(remark) =>
        val result = analysis.measure
        val quantitationLimit = analysis.quantificationLimit
        // Both values must be present; otherwise remark codes 7 and 10 are not checked.
        if (result.isDefined && quantitationLimit.isDefined) {
          if (remark == "7" || remark == "10") {
            if (result.get != quantitationLimit.get) {
              Some(
                ControlManagement(
                  "ERR.AQ.10",
                  "Le code remarque est 7 (Traces) ou 10 (Inférieur à la LQ) et le résultat est différent de la limite de quantification"
                )
              )
            } else {
              None
            }
          } else {
            None
          }
        } else {
          None
        }
      case None => None
    }
  }

  //Si le code remarque vaut 2 (Inférieur à la limite de détection)
  //le résultat est égal à la limite de détection
  def ERR_AQ_11(analysis: Analysis): Option[ControlManagement] = {
    analysis.remarkCode match {
      case Some(remark) =>
        val result = analysis.measure
        val detectionLimit = analysis.detectionLimit
        // Both the measure and the detection limit must be present, or remark code 2 is not
        // checked.
        if (result.isDefined && detectionLimit.isDefined) {
          if (remark == "2") {
            if (result.get != detectionLimit.get) {
              Some(
                ControlManagement(
                  "ERR.AQ.11",
                  "Le code remarque est 2 (Inférieur à la limite de détection) et le résultat est différent de la limite de détection"
                )
              )
            } else {
              None
            }
          } else {
            None
          }
        } else {
          None
        }
      case None => None
    }
  }

  //Si le code remarque vaut 4 (Présence/Absence) le résultat vaut 1 (présence) ou 2(Absence)
  def ERR_AQ_12(analysis: Analysis): Option[ControlManagement] = {
    analysis.remarkCode match {
      case Some(remark) =>
        val result = analysis.measure
        // With remark code 4, a missing measure also fires.
        if (remark == "4" && (result.isEmpty || result.isDefined && result.get != 1 && result.get != 2)) {
          Some(
            ControlManagement(
              "ERR.AQ.12",
              "Le code remarque est Présence ou Absence et le résultat est différent de 1 (présence) ou 2 (absence)"
            )
          )
        } else {
          None
        }
      case None => None
    }
  }

  //La date de l'analyse ne peut pas être antérieure à la date de début de prélèvement
  def ERR_AQ_13(analysis: Analysis, sample: Sample): Option[ControlManagement] = {
    (analysis.dateStart match {
      case Some(date) =>
        // isBefore is strict, so an analysis starting at the same instant as the sample passes.
        if (date.isBefore(sample.startDate)) {
          Some(
            ControlManagement(
              "ERR.AQ.13",
              "La date de l'analyse est antérieure à la date de début de prélèvement"
            )
          )
        } else {
          None
        }
      case None =>
        None
    })
  }

  //Le paramètre de l'analyse n'est pas renseigné
  def ERR_AQ_14(analysis: Analysis): Option[ControlManagement] = {
    if (analysis.parameter.isEmpty || analysis.parameter.get.isEmpty) {
      Some(ControlManagement("ERR.AQ.14", "Le paramètre de l'analyse n'est pas renseigné"))
    } else {
      None
    }
  }

  //L'unité de l'analyse n'est pas renseignée
  def ERR_AQ_15(analysis: Analysis): Option[ControlManagement] = {
    if (analysis.unit.isEmpty || analysis.unit.get.isEmpty) {
      Some(ControlManagement("ERR.AQ.15", "L'unité de l'analyse n'est pas renseignée"))
    } else {
      None
    }
  }

  //La date de l'analyse ne peut pas être supérieure à la date du jour
  def ERR_AQ_16(analysis: Analysis): Option[ControlManagement] = {
    (analysis.dateStart match {
      case Some(date) =>
        // Compared with the current time at each call; a date equal to now is not after it.
        if (date.isAfter(new DateTime())) {
          Some(ControlManagement("ERR.AQ.16", "La date de l'analyse est supérieure à la date du jour"))
        } else {
          None
        }
      case None =>
        None
    })
  }

  //La date du prélèvement ne peut pas être supérieure à la date du jour
  def ERR_AQ_17(sample: Sample): Option[ControlManagement] = {
    // The current time is read at each call, so the same sample can pass now and fail later only
    // if its date is in the future.
    if (sample.startDate.isAfter(new DateTime())) {
      Some(ControlManagement("ERR.AQ.17", "La date du prélèvement est supérieure à la date du jour"))
    } else {
      None
    }
  }

}
