package holders

/** A holder at the given [index]. */
class IndexedHolder(val index: Int)
