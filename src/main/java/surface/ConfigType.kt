package surface

/** The format of a camera stream. */
enum class ConfigType { PRIV, YUV }
