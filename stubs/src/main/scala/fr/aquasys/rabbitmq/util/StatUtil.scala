// Stand-in for the maker's messaging library: records a usage statistic as a line of the
// service's log.
package fr.aquasys.rabbitmq.util

import javax.inject.{Inject, Singleton}

@Singleton
class StatUtil @Inject()(logUtil: LogUtil) {
  def createStat(user: String, eventType: String, module: String, platform: String, value: Option[String]): Unit =
    logUtil.info(s"Statistic: user=$user eventType=$eventType module=$module platform=$platform value=${value.getOrElse("")}")
}
