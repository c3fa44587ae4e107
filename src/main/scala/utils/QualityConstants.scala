package utils

/**
 * The dataType and updateType values of the selection and threshold update messages.
 */
object QualityConstants {
  final val SELECTION = "SELECTION"
  final val SELECTION_PARAMETER = "SELECTION_PARAMETER"
  final val THRESHOLD = "THRESHOLD"
  final val PARAMETER_THRESHOLD = "PARAMETER_THRESHOLD"

  final val INSERT = "INSERT"
  final val UPDATE = "UPDATE"
  final val DELETE = "DELETE"
}
