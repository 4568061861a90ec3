package session

import surface.ConfigSize
import surface.ConfigType
import surface.StreamCombination
import surface.StreamConfig
import surface.StreamConfigs

/** Pairs of a PRIV stream with a PRIV, then a YUV, stream. */
object ExtraCombinations {
    fun combine(first: ConfigSize, second: ConfigSize): List<StreamCombination> =
        listOf(ConfigType.PRIV, ConfigType.YUV).map { type ->
            StreamCombination().apply {
                addConfig(StreamConfig(ConfigType.PRIV, first, StreamConfigs.defaultOption))
                addConfig(StreamConfig(type, second, StreamConfigs.defaultOption))
            }
        }
}
