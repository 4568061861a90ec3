package fixes

/** The registry of known fixes. */
class FixRegistry
