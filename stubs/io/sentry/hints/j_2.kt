// Stand-in for the factory of camera stream configs.
package io.sentry.hints

import surface.ConfigSize
import surface.ConfigType
import surface.StreamConfig

object j_2 {
    fun g(type: ConfigType, size: ConfigSize, option: Int) = StreamConfig(type, size, option)
}
