/*
 * Builds stream combination lists step by step: addConfigs appends a given config and then a new
 * one made from type, size and option.
 */
package session

import surface.ConfigSize
import surface.ConfigType
import surface.StreamCombination
import surface.StreamConfig

/** Helpers that build the lists of stream combinations. */
object CombinationHelpers {
    fun addConfigs(combination: StreamCombination, config: StreamConfig, type: ConfigType, size: ConfigSize, option: Int) {
        combination.addConfig(config)
        combination.addConfig(StreamConfig(type, size, option))
    }

    fun addAndCreate(list: MutableList<Any?>, combination: StreamCombination): StreamCombination {
        list.add(combination)
        // The caller fills the returned empty combination next.
        return StreamCombination()
    }
}
