/*
 * Pins down what MediaDefaults(kind)() gives for each kind: main-looper handlers, a random id,
 * Sentry options, the codec table and its audio lists, stream combinations, a brand check, fix ids
 * parsed from a system property, and new default objects; Robolectric shadows set the brand and
 * property.
 */
package app.media

import android.os.Handler
import android.os.Looper
import camera.DynamicRangeKind
import codec.CodecMapping
import config.ConfigBundle
import defaults.DefaultFactory
import fixes.FixRegistry
import holders.IndexedHolder
import io.sentry.SentryOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSystemProperties
import properties.PropertyReader
import surface.ConfigSize
import surface.ConfigSize.MAXIMUM_16_9
import surface.ConfigSize.MAXIMUM_4_3
import surface.ConfigSize.S1080P_16_9
import surface.ConfigSize.S1080P_4_3
import surface.ConfigSize.S1440P_16_9
import surface.ConfigSize.UHD
import surface.ConfigType
import surface.ConfigType.PRIV
import surface.ConfigType.YUV
import surface.StreamCombination
import surface.StreamConfig

@RunWith(RobolectricTestRunner::class)
class MediaDefaultsTest {
    /**
     * Unwraps the list into each combination's configs, so checks rely on StreamConfig equality.
     */
    private fun configs(kind: Int) = (MediaDefaults(kind)() as List<*>).map { (it as StreamCombination).configs }

    /**
     * Option 0 is SCALER_AVAILABLE_STREAM_USE_CASES_DEFAULT, the value of
     * StreamConfigs.defaultOption.
     */
    private fun c(type: ConfigType, size: ConfigSize) = StreamConfig(type, size, 0)

    @Test fun handlersAreNewAndOnTheMainLooper() {
        for (kind in 0..1) {
            val handler = MediaDefaults(kind)() as Handler
            assertSame(Looper.getMainLooper(), handler.looper)
            // Every call gives a different handler.
            assertNotSame(handler, MediaDefaults(kind)())
        }
    }

    @Test fun randomIdStaysInRange() {
        // Checks only the lower bound, over 1000 draws.
        repeat(1000) { assertTrue((MediaDefaults(3)() as Int) >= 65536) }
    }

    @Test fun sentryPluginValues() {
        assertTrue(MediaDefaults(4)() is SentryOptions)
        assertTrue(MediaDefaults(5)() is SentryOptions)
    }

    @Test fun codecTableByDynamicRange() {
        val mp4 = listOf("audio/mp4a-latm", "audio/3gpp", "audio/amr-wb")
        val webm = listOf("audio/vorbis", "audio/opus")
        // Both Dolby Vision kinds share this table, the one CodecMimes.dolbyVisionMapping builds.
        val dolby = mapOf(0 to mapOf("video/dolby-vision" to mp4))
        val expected = mapOf(
            DynamicRangeKind.SDR to mapOf(
                0 to listOf("video/avc", "video/mp4v-es", "video/3gpp", "video/hevc", "video/mpeg2", "video/av01", "video/dolby-vision").associateWith { mp4 },
                1 to mapOf("video/x-vnd.on2.vp8" to webm, "video/x-vnd.on2.vp9" to webm),
            ),
            DynamicRangeKind.HLG_10 to mapOf(0 to listOf("video/hevc", "video/av01", "video/dolby-vision").associateWith { mp4 }),
            DynamicRangeKind.HDR10 to mapOf(
                0 to listOf("video/hevc", "video/av01", "video/dolby-vision").associateWith { mp4 },
                1 to mapOf("video/x-vnd.on2.vp9" to webm),
            ),
            DynamicRangeKind.HDR10_PLUS to mapOf(0 to listOf("video/hevc", "video/av01").associateWith { mp4 }),
            DynamicRangeKind.DOLBY_VISION_10 to dolby,
            DynamicRangeKind.DOLBY_VISION_8 to dolby,
        )
        val table = (MediaDefaults(6)() as Map<*, *>).mapValues { (it.value as CodecMapping).mapping }
        assertEquals(expected, table)
        // Map equality ignores order, so the key lists pin the enum order too; mapValues keeps the
        // source order.
        assertEquals(expected.keys.toList(), table.keys.toList())
        // Kinds 7 and 8 are the audio lists alone.
        assertEquals(mp4, MediaDefaults(7)())
        assertEquals(webm, MediaDefaults(8)())
    }

    @Test fun streamCombinationsInOrder() {
        val all = configs(18)
        // Kind 18 has 20 combinations; entries 2 and 3 have the PRIV-PRIV and PRIV-YUV shape of
        // ExtraCombinations.combine.
        assertEquals(20, all.size)
        assertEquals(listOf(c(PRIV, S1080P_16_9)), all[0])
        assertEquals(listOf(c(PRIV, ConfigSize.S720P_16_9)), all[1])
        assertEquals(listOf(c(PRIV, S1080P_16_9), c(PRIV, MAXIMUM_16_9)), all[2])
        assertEquals(listOf(c(PRIV, S1080P_16_9), c(YUV, MAXIMUM_16_9)), all[3])
        assertEquals(listOf(c(PRIV, ConfigSize.X_VGA), c(YUV, MAXIMUM_4_3)), all[17])
        assertEquals(listOf(c(PRIV, S1080P_4_3), c(YUV, MAXIMUM_4_3)), all[19])
        // Kind 19 has four, the last with three streams.
        assertEquals(
            listOf(
                listOf(c(PRIV, S1080P_16_9), c(PRIV, S1080P_16_9)),
                listOf(c(PRIV, S1080P_16_9), c(PRIV, S1440P_16_9)),
                listOf(c(PRIV, S1080P_16_9), c(PRIV, UHD)),
                listOf(c(PRIV, S1080P_16_9), c(YUV, S1080P_16_9), c(PRIV, S1080P_16_9)),
            ),
            configs(19),
        )
    }

    @Test fun brandIsExactlyGoogle() {
        // Case-sensitive: only lowercase "google" gives true.
        ShadowBuild.setBrand("Google")
        assertFalse(MediaDefaults(21)() as Boolean)
        ShadowBuild.setBrand("google")
        assertTrue(MediaDefaults(21)() as Boolean)
    }

    @Test fun backportedFixIdsFromTheSystemProperty() {
        // With no property set, the PropertyReader form gives an empty set.
        assertEquals(emptySet<Int>(), MediaDefaults(PropertyReader())())
        // The property is read as comma-separated longs forming a bitset: in "5,1", 5 is 0b101 in
        // word 0, ids 0 and 2, and 1 is bit 0 of word 1, id 64; "2" gives id 1; in "5,x,7" nothing
        // from x on counts.
        val cases = mapOf(
            "5,1" to setOf(0, 2, 64),
            "5,x,7" to setOf(0, 2),
            "2" to setOf(1),
        )
        for ((list, ids) in cases) {
            ShadowSystemProperties.override("ro.build.backported_fixes.alias_bitset.long_list", list)
            assertEquals(list, ids, MediaDefaults(22)())
        }
    }

    @Test fun newDefaultObjects() {
        assertTrue(MediaDefaults(2)() is FixRegistry)
        assertNotSame(MediaDefaults(2)(), MediaDefaults(2)())
        // Kind to expected DefaultFactory.kind; kinds can share a variant, as 16 and 17 both give
        // 2.
        val factories = mapOf(9 to 0, 10 to 1, 15 to 1, 16 to 2, 17 to 2, 20 to 3, 24 to 4, 25 to 4)
        for ((kind, variant) in factories) assertEquals(variant, (MediaDefaults(kind)() as DefaultFactory).kind)
        assertEquals(1, (MediaDefaults(23)() as IndexedHolder).index)
        assertTrue(MediaDefaults(26)() is ConfigBundle)
        // An unlisted kind such as -1 gives a ConfigBundle, as kind 26 does.
        assertTrue(MediaDefaults(-1)() is ConfigBundle)
    }
}
