// Stand-in for the Sentry SDK classes that this code calls; it sends nothing.
package io.sentry

enum class SentryLevel { ERROR }

interface ILogger {
    fun log(level: SentryLevel, message: String, throwable: Throwable?)
}

interface IScopes {
    fun captureProfileChunk(chunk: ProfileChunk)
}

class SentryOptions

class ProfileChunk(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val sixth: Any?,
    val options: SentryOptions,
) {
    var G: Any? = null
}

class z0(val a: Any?, val b: Any?, val c: Any?, val d: Any?, val e: Any?, val f: Any?, val g: Any?)
