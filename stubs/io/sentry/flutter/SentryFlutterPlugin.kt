// Stand-in for the Sentry Flutter plugin's default values.
package io.sentry.flutter

import io.sentry.SentryOptions

object SentryFlutterPlugin {
    fun a(): Any = SentryOptions()
    fun b(): Any = SentryOptions()
}
