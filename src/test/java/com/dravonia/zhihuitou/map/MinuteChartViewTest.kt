/*
 * Renders MinuteChartView through the same activity and fragment path the app uses, then inspects
 * pixels of the drawn bitmap. One test draws a constant series per precipitation band and locates
 * the line in the middle column. The other test checks that an empty series leaves only grid and
 * label colours.
 */
package com.dravonia.zhihuitou.map

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import com.dravonia.zhihuitou.R
import com.dravonia.zhihuitou.base.ModuleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MinuteChartViewTest {
    private val resources get() = RuntimeEnvironment.getApplication().resources

    /** Opens the chart through ModuleActivity with [values], past the animation, and draws it. */
    private fun draw(values: DoubleArray): Pair<MinuteChartView, Bitmap> {
        val intent = Intent(RuntimeEnvironment.getApplication(), ModuleActivity::class.java)
            .putExtra("fragmentName", MinuteChartFragment::class.java.name)
            .putExtra("precipitation2h", values)
        val activity = Robolectric.buildActivity(ModuleActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val chart = activity.fragmentManager.findFragmentById(android.R.id.content).view as MinuteChartView
        val bitmap = Bitmap.createBitmap(chart.width, chart.height, Bitmap.Config.ARGB_8888)
        chart.draw(Canvas(bitmap))
        return chart to bitmap
    }

    /** Whether [pixel] has [colorId]'s colour, covered [minAlpha] or more (anti-aliased edges are less). */
    private fun isDrawnIn(pixel: Int, colorId: Int, minAlpha: Int = 1): Boolean {
        val color = resources.getColor(colorId, null)
        // Each RGB channel may differ by up to 8 from the resource colour; with the default
        // minAlpha of 1, any pixel that is not fully transparent counts.
        return Color.alpha(pixel) >= minAlpha &&
            listOf(Color::red, Color::green, Color::blue).all { abs(it(pixel) - it(color)) <= 8 }
    }

    @Test
    fun eachHeavierBandIsDrawnHigherAtItsRuleHeight() {
        // The plot spans the height minus this margin at top and bottom, in four equal bands; for
        // example, height 400, margin 20 and band 1.5 give 380 - 1.5 * 360 / 4 = 245.
        val margin = resources.getDimensionPixelOffset(R.dimen.minute_chart_margin_top_bottom)
        // Up to 0.031 is 2% of a band; each other value lies halfway through its band.
        val bands = listOf(0.02 to 0.02f, 0.1405 to 0.5f, 0.3 to 1.5f, 0.415 to 2.5f, 0.74 to 3.5f)
        var lastY = Float.MAX_VALUE
        for ((value, band) in bands) {
            // 121 equal values draw a flat line, so a single column is enough to locate it.
            val (chart, bitmap) = draw(DoubleArray(121) { value })
            val expectedY = chart.height - margin - band * (chart.height - margin * 2) / 4f
            val lineRows = (0 until bitmap.height).filter {
                // Requiring alpha 255 skips anti-aliased edge rows, which keeps the average on the
                // stroke's centre.
                isDrawnIn(bitmap.getPixel(bitmap.width / 2, it), R.color.amap_chart_line_color, 255)
            }
            // The 0.5 shifts a row index to its pixel centre; no matching rows gives NaN, which
            // fails the assertion.
            val y = lineRows.average().toFloat() + 0.5f
            assertEquals("line of $value", expectedY, y, 2f)
            // Screen y grows downward, so each heavier band must give a smaller y; lastY starts at
            // Float.MAX_VALUE so the first value passes.
            assertTrue("$value above the lighter value", y < lastY)
            lastY = y
        }
    }

    @Test
    fun anEmptySeriesDrawsOnlyGridAndLabels() {
        val bitmap = draw(DoubleArray(0)).second
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Any alpha counts here, so even a faint anti-aliased line pixel fails the test.
        assertFalse(pixels.any { isDrawnIn(it, R.color.amap_chart_line_color) })
        assertTrue(pixels.any { isDrawnIn(it, R.color.amap_chart_axis_color) })
        assertTrue(pixels.any { isDrawnIn(it, R.color.public_sub_text_color) })
    }
}
