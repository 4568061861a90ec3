package codec

/** Maps each container to its video types, each with the audio types that go with it. */
class CodecMapping(val mapping: Map<Int, Map<Any?, Any?>>)
