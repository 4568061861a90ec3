package mapping

/** Fills [target] with video types mapped to their audio types, for [container]. */
class EntryFiller(val container: Int, val target: MutableMap<Any?, Any?>, val capacity: Int) {
    fun fill(videoTypes: List<String?>, audioTypes: List<*>) {
        for (videoType in videoTypes) {
            if (videoType != null) {
                target[videoType] = audioTypes
            }
        }
    }
}
