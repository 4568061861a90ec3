package surface

/** Base of the capture callbacks that kind 15 and the others of DeferredCall forward to. */
abstract class CaptureCallbackBase
