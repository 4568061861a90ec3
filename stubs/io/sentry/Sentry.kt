// Stand-in for the Sentry SDK classes that this code calls; it sends nothing.
package io.sentry

/**
 * Only ERROR here; Sentry's SentryLevel also has DEBUG, INFO, WARNING and FATAL.
 */
enum class SentryLevel { ERROR }

interface ILogger {
    fun log(level: SentryLevel, message: String, throwable: Throwable?)
}

interface IScopes {
    fun captureProfileChunk(chunk: ProfileChunk)
}

class SentryOptions

class ProfileChunk(
    val profilerId: Any?,
    val chunkId: Any?,
    val traceFile: Any?,
    val measurements: Any?,
    val timestamp: Any?,
    val platform: Any?,
    val options: SentryOptions,
) {
    var contentType: Any? = null

    class Builder(
        val profilerId: Any?,
        val chunkId: Any?,
        val measurements: Any?,
        val traceFile: Any?,
        val timestamp: Any?,
        val platform: Any?,
        val contentType: Any?,
    )
}
