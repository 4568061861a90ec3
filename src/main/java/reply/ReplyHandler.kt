package reply

import io.flutter.plugin.common.MethodChannel

/** Hands an error reply to [delegate]. */
class ReplyHandler(val delegate: MethodChannel.Result)
