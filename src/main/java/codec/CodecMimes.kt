/*
 * Codec MIME constants for mp4 and webm recording, plus a builder for the Dolby Vision table:
 * container 0 maps the one Dolby Vision video type to the mp4 audio list.
 */
package codec

import android.media.MediaFormat
import app.media.MediaDefaults
import mapping.EntryFiller

/** The codec MIME types of the mp4 (container 0) and webm (container 1) recordings. */
object CodecMimes {
    const val hdrMime = MediaFormat.MIMETYPE_VIDEO_HEVC
    const val sdrMime = MediaFormat.MIMETYPE_VIDEO_MPEG2
    const val hdrPlusMime = MediaFormat.MIMETYPE_VIDEO_AV1
    const val hlgMime = MediaFormat.MIMETYPE_VIDEO_DOLBY_VISION
    val webmMime: String? = MediaFormat.MIMETYPE_VIDEO_VP9
    const val oggMime = MediaFormat.MIMETYPE_AUDIO_OPUS
    /**
     * lazy, so MediaDefaults kinds 7 and 8 run once, on first use.
     */
    val mp4Entries = lazy { MediaDefaults(7)() }
    val webmEntries = lazy { MediaDefaults(8)() }

    fun dolbyVisionMapping(): CodecMapping {
        val mapping = LinkedHashMap<Int, MutableMap<Any?, Any?>>()
        EntryFiller(0, mapping.getOrPut(0) { LinkedHashMap() }, 16).fill(
            listOf(MediaFormat.MIMETYPE_VIDEO_DOLBY_VISION),
            mp4Entries.value as List<*>
        )
        return CodecMapping(mapping)
    }
}
