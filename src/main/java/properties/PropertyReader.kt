package properties

/** Reads system properties. */
class PropertyReader
