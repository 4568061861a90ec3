/*
 * Supplies defaults through a function value: invoke() switches on kind and either builds a new
 * object or computes a value. These values include main-looper handlers, a random integer, codec
 * MIME tables per dynamic range, stream size combinations, a brand check and a set of bit indices
 * read from a system property. Nothing is cached, so every call repeats the work and returns a new
 * value. The PropertyReader constructor ignores its argument and selects the backported-fix kind.
 */
package app.media

import android.os.Build
import android.os.Handler
import android.os.Looper

import camera.DynamicRangeKind

import codec.CodecMapping
import codec.CodecMimes

import config.ConfigBundle

import defaults.DefaultFactory

import fixes.FixRegistry

import holders.IndexedHolder

import io.sentry.flutter.SentryFlutterPlugin

import java.util.BitSet

import kotlin.random.Random

import mapping.EntryFiller

import properties.PropertyReader

import session.CombinationHelpers
import session.ExtraCombinations

import surface.ConfigSize
import surface.ConfigType
import surface.StreamCombination
import surface.StreamConfig
import surface.StreamConfigs

/** Supplies one default value, chosen by [kind]. */
class MediaDefaults(val kind: Int) : () -> Any? {

    /**
     * The reader is neither stored nor used; this constructor only fixes kind to the
     * system-property bit set branch.
     */
    constructor(reader: PropertyReader) : this(22)

    override fun invoke(): Any?
    {
        // Every branch returns, so kind alone decides the value; any kind without its own branch,
        // including negatives and values above 25, gets a new ConfigBundle.
        when (kind)
        {
            // Kinds 0 and 1 both build a Handler on the main looper, so work posted to it runs on
            // the main thread; each call creates a separate Handler.
            0 -> return Handler(Looper.getMainLooper())
            1 -> return Handler(Looper.getMainLooper())
            2 -> return FixRegistry()
            3 -> {
                // nextInt(2147418112) yields 0 to 2147418111, so the result ranges from 65536 to
                // 2147483647 (Int.MAX_VALUE); it never falls below 65536 and the sum cannot
                // overflow.
                return (Random.nextInt(2147418112) + 65536)
            }
            4 -> return SentryFlutterPlugin.a()
            5 -> return SentryFlutterPlugin.b()
            6 -> {
                // Codec MIME types per dynamic range, grouped by container key (0 and 1).
                val sdrMapping = LinkedHashMap<Int, MutableMap<Any?, Any?>>()
                // The inner map is created and stored under key 0 before it is handed to
                // EntryFiller, so whatever the filler puts into it is visible through sdrMapping.
                val sdrFirst = sdrMapping.getOrPut(0) { LinkedHashMap() }
                EntryFiller(0, sdrFirst, 16).fill(
                    listOf("video/avc", "video/mp4v-es", "video/3gpp", CodecMimes.hdrMime, CodecMimes.sdrMime, CodecMimes.hdrPlusMime, CodecMimes.hlgMime),
                    CodecMimes.mp4Entries.value as List<*>
                )
                val sdrSecond = sdrMapping.getOrPut(1) { LinkedHashMap() }
                EntryFiller(1, sdrSecond, 16).fill(
                    listOf("video/x-vnd.on2.vp8", CodecMimes.webmMime),
                    CodecMimes.webmEntries.value as List<*>
                )
                // The SDR entry has both containers, 0 and 1, while the HLG entry built next has
                // only container 0 with three MIME types.
                val sdr = DynamicRangeKind.SDR to CodecMapping(sdrMapping)
                val hlgMapping = LinkedHashMap<Int, MutableMap<Any?, Any?>>()
                val hlgFirst = hlgMapping.getOrPut(0) { LinkedHashMap() }
                EntryFiller(0, hlgFirst, 16).fill(
                    listOf(CodecMimes.hdrMime, CodecMimes.hdrPlusMime, CodecMimes.hlgMime),
                    CodecMimes.mp4Entries.value as List<*>
                )
                val hlg = DynamicRangeKind.HLG_10 to CodecMapping(hlgMapping)
                val hdr10Mapping = LinkedHashMap<Int, MutableMap<Any?, Any?>>()
                val hdr10First = hdr10Mapping.getOrPut(0) { LinkedHashMap() }
                EntryFiller(0, hdr10First, 16).fill(
                    listOf(CodecMimes.hdrMime, CodecMimes.hdrPlusMime, CodecMimes.hlgMime),
                    CodecMimes.mp4Entries.value as List<*>
                )
                val hdr10Second = hdr10Mapping.getOrPut(1) { LinkedHashMap() }
                val webmMime = CodecMimes.webmMime
                // When webmMime is null, the let/emptyList pair passes an empty MIME list instead
                // of a list holding null.
                EntryFiller(1, hdr10Second, 16).fill(
                    webmMime?.let { codecName -> listOf(codecName) } ?: emptyList(),
                    CodecMimes.webmEntries.value as List<*>
                )
                val hdr10 = DynamicRangeKind.HDR10 to CodecMapping(hdr10Mapping)
                val hdr10PlusMapping = LinkedHashMap<Int, MutableMap<Any?, Any?>>()
                val hdr10PlusFirst = hdr10PlusMapping.getOrPut(0) { LinkedHashMap() }
                EntryFiller(0, hdr10PlusFirst, 16).fill(
                    listOf(CodecMimes.hdrMime, CodecMimes.hdrPlusMime),
                    CodecMimes.mp4Entries.value as List<*>
                )
                // HDR10_PLUS has only container 0, and the two Dolby Vision kinds each get the
                // result of their own dolbyVisionMapping call.
                return mapOf(
                    sdr,
                    hlg,
                    hdr10,
                    DynamicRangeKind.HDR10_PLUS to CodecMapping(hdr10PlusMapping),
                    DynamicRangeKind.DOLBY_VISION_10 to CodecMimes.dolbyVisionMapping(),
                    DynamicRangeKind.DOLBY_VISION_8 to CodecMimes.dolbyVisionMapping()
                )
            }
            // Kind 7 lists three fixed audio MIME types, and kind 8 pairs vorbis with a CodecMimes
            // value.
            7 -> return listOf("audio/mp4a-latm", "audio/3gpp", "audio/amr-wb")
            8 -> return listOf("audio/vorbis", CodecMimes.oggMime)
            // Each DefaultFactory kind returns a new instance per call; kinds 10 to 15 pass the
            // same argument, as do 16 and 17 and also 24 and 25.
            9 -> return DefaultFactory(0)
            10 -> return DefaultFactory(1)
            11 -> return DefaultFactory(1)
            12 -> return DefaultFactory(1)
            13 -> return DefaultFactory(1)
            14 -> return DefaultFactory(1)
            15 -> return DefaultFactory(1)
            16 -> return DefaultFactory(2)
            17 -> return DefaultFactory(2)
            18 -> {
                // The list starts with single-stream PRIV combinations at 1080p and then 720p,
                // followed by the pairs from ExtraCombinations.combine.
                val list = ArrayList<Any?>()
                val first = StreamCombination()
                val option = StreamConfigs.defaultOption
                val priv = ConfigType.PRIV
                val size1080 = ConfigSize.S1080P_16_9
                first.addConfig(StreamConfig(priv, size1080, option))
                list.add(first)
                val second = StreamCombination()
                val size720 = ConfigSize.S720P_16_9
                second.addConfig(StreamConfig(priv, size720, option))
                list.add(second)
                val maximum = ConfigSize.MAXIMUM_16_9
                // Each combine result is appended whole, so the order follows the calls: the 1080p
                // pairs, then the 720p pairs, then the two 4:3 pairs.
                list.addAll(ExtraCombinations.combine(size1080, maximum))
                val uhd = ConfigSize.UHD
                list.addAll(ExtraCombinations.combine(size1080, uhd))
                list.addAll(ExtraCombinations.combine(size1080, ConfigSize.S1440P_16_9))
                list.addAll(ExtraCombinations.combine(size1080, size1080))
                list.addAll(ExtraCombinations.combine(size720, maximum))
                list.addAll(ExtraCombinations.combine(size720, uhd))
                list.addAll(ExtraCombinations.combine(size720, size1080))
                val xVga = ConfigSize.X_VGA
                val maximum43 = ConfigSize.MAXIMUM_4_3
                list.addAll(ExtraCombinations.combine(xVga, maximum43))
                list.addAll(ExtraCombinations.combine(ConfigSize.S1080P_4_3, maximum43))
                return list
            }
            19 -> {
                val list = ArrayList<Any?>()
                val first = StreamCombination()
                val option = StreamConfigs.defaultOption
                val priv = ConfigType.PRIV
                val size1080 = ConfigSize.S1080P_16_9
                CombinationHelpers.addConfigs(first, StreamConfig(priv, size1080, option), priv, size1080, option)
                // The second combination is whatever addAndCreate returns for the list and first;
                // this branch then adds two PRIV configs to it and appends it.
                val second = CombinationHelpers.addAndCreate(list, first)
                second.addConfig(StreamConfig(priv, size1080, option))
                second.addConfig(StreamConfig(priv, ConfigSize.S1440P_16_9, option))
                list.add(second)
                val third = StreamCombination()
                third.addConfig(StreamConfig(priv, size1080, option))
                third.addConfig(StreamConfig(priv, ConfigSize.UHD, option))
                list.add(third)
                val fourth = StreamCombination()
                fourth.addConfig(StreamConfig(priv, size1080, option))
                CombinationHelpers.addConfigs(fourth, StreamConfig(ConfigType.YUV, size1080, option), priv, size1080, option)
                list.add(fourth)
                return list
            }
            20 -> return DefaultFactory(3)
            // This is an exact, case-sensitive comparison, so any other casing of the brand yields
            // false.
            21 -> return Build.BRAND == "google"
            22 -> {
                // Parses the comma-separated long words of the backported-fix bit set.
                val longBitsetList = try {
                    // SystemProperties is reached by reflection; any exception, such as a missing
                    // class or method or a non-String result, falls back to the default, which
                    // parses to no words.
                    val systemProperties = Class.forName("android.os.SystemProperties")
                    systemProperties.getMethod(
                        "get",
                        String::class.java,
                        String::class.java
                    )
                        .invoke(
                            systemProperties,
                            "ro.build.backported_fixes.alias_bitset.long_list",
                            ""
                        ) as String
                } catch (e: Exception) {
                    ""
                }
                val longBitsets = ArrayList<Long>()
                // Parsing stops at the first word that is not a valid long and keeps the words
                // before it; for example, "5,x,3" gives [5].
                for (string in longBitsetList.split(',')) {
                    try {
                        longBitsets.add(string.toLong())
                    } catch (e: NumberFormatException) {
                        break
                    }
                }
                // valueOf treats each long as 64 bits in word order, so bit j of word i becomes
                // index 64*i + j; for example, [5] sets indices 0 and 2.
                val bitSet = BitSet.valueOf(longBitsets.toLongArray())
                // size() is storage in bits, 64 per word kept by valueOf after trailing zero words
                // are dropped, so it is zero when no word is nonzero and is otherwise only a
                // capacity hint.
                val size = bitSet.size()
                if (size != 0) {
                    return buildSet(size) {
                        var index = 0
                        // Index 0 is checked explicitly because nextSetBit is only called from
                        // index + 1; nextSetBit returns -1 past the last set bit, which ends the
                        // loop.
                        while (index >= 0) {
                            if (bitSet.get(index)) {
                                add(index)
                            }
                            // This guard keeps index + 1 from overflowing to a negative start when
                            // the highest possible index is reached.
                            if (index == Int.MAX_VALUE) {
                                break
                            }
                            index = bitSet.nextSetBit(index + 1)
                        }
                    }
                }
                return emptySet<Int>()
            }
            23 -> return IndexedHolder(1)
            24 -> return DefaultFactory(4)
            25 -> return DefaultFactory(4)
            else -> return ConfigBundle()
        }
    }
}
