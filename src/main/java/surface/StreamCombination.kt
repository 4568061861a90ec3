package surface

/** Camera streams that run together, in the order they were added. */
class StreamCombination {
    val configs = ArrayList<StreamConfig>()

    fun addConfig(config: StreamConfig) = configs.add(config)
}
