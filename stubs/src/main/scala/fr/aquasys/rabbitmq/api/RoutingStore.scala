// Stand-in for the maker's messaging library: the names of the exchanges the services share.
package fr.aquasys.rabbitmq.api

object RoutingStore {
  // direct exchange of the RPC jobs (routing key -> one handler)
  val RPC_EXCHANGE = "aquasys.rpc"
  // topic exchange of the jobs started by the job scheduler (body: a JobInput)
  val JOB_EXCHANGE = "aquasys.job"
}
