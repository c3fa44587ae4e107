/*
 * Routes quality job messages by routing key. The outlier key is handed to
 * IntegrationOverviewController.outlierQualityJob, and every other key is only logged.
 */
package controllers

import javax.inject.Inject

import fr.aquasys.rabbitmq.api.Model
import fr.aquasys.rabbitmq.api.constant.QualityRouting
import fr.aquasys.rabbitmq.domain.JobInput

class QualityJobController @Inject() (implicit integrationOverviewController: IntegrationOverviewController)
  extends Model {

  override def execute(routingKey: String, jobInput: JobInput) {
    routingKey match {
      case QualityRouting.QUALITY_JOB_OUTLIER => integrationOverviewController.outlierQualityJob(jobInput)
      // The catch-all case keeps unknown keys from raising a MatchError.
      case other: String => logUtil.info("Bad routing key => " + other)
    }
  }

  override def getRoutingKey(): String = QualityRouting.QUALITY_JOB_TOPIC
}
