package camera

/** The dynamic ranges that a video can be recorded in. */
enum class DynamicRangeKind { SDR, HLG_10, HDR10, HDR10_PLUS, DOLBY_VISION_10, DOLBY_VISION_8 }
