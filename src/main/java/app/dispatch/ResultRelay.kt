package app.dispatch

import io.flutter.plugin.common.MethodChannel

/** Relays an error reply to [delegate]. */
class ResultRelay(val delegate: MethodChannel.Result)
