package surface

/** One camera stream: its type, size and stream use case [option]. */
data class StreamConfig(val type: ConfigType, val size: ConfigSize, val option: Int)
