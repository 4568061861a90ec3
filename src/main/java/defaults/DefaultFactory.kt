package defaults

/** A default factory of the given [kind]. */
class DefaultFactory(val kind: Int)
