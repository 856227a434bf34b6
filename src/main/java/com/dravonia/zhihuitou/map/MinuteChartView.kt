/*
 * Draws a two-hour rainfall chart as a line with a gradient fill over a four-row grid. setData
 * converts precipitation into pixel heights from the view's current height, then starts an 800 ms
 * animation that raises the heights from zero. On each frame, onDraw rebuilds the line and fill
 * paths from those heights times the animation progress and draws the grid and row labels on top.
 * Heights are not recomputed on resize, so setData should run after layout.
 */
package com.dravonia.zhihuitou.map

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.dravonia.zhihuitou.R

/**
 * 仿高德分时图
 */
class MinuteChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = -1
) : View(context, attrs, defStyleAttr) {
    /**
     * Cached fill shader, built lazily in onDraw and cleared by setData and onSizeChanged.
     */
    private var gradient: LinearGradient? = null
    /**
     * Pixel heights above the baseline, not raw precipitation values.
     */
    private var data: MutableList<Float>? = null
    private var maxValue = 0f

    /**
     * Animation progress from 0 to 1 that multiplies every height.
     */
    private var scale = 1f

    private var animator: ValueAnimator? = null

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePath = Path()
    private val fillPath = Path()
    private val topBottomMargin: Int by lazy {
        context.resources.getDimensionPixelOffset(R.dimen.minute_chart_margin_top_bottom)
    }
    private val axisMarginStart: Int by lazy {
        context.resources.getDimensionPixelOffset(R.dimen.minute_chart_axis_margin_start)
    }
    private val lineMarginStart: Int by lazy {
        context.resources.getDimensionPixelOffset(R.dimen.minute_chart_line_margin_start)
    }
    private val textSize: Int by lazy {
        context.resources.getDimensionPixelOffset(R.dimen.minute_chart_text_size)
    }
    private val textColor: Int by lazy {
        context.resources.getColor(R.color.public_sub_text_color)
    }
    private val startColor: Int by lazy {
        context.resources.getColor(R.color.amap_chart_line_bg_start)
    }
    private val endColor: Int by lazy {
        context.resources.getColor(R.color.amap_chart_line_bg_end)
    }
    private val axisColor: Int by lazy {
        context.resources.getColor(R.color.amap_chart_axis_color)
    }
    private val lineColor: Int by lazy {
        context.resources.getColor(R.color.amap_chart_line_color)
    }

    private fun drawGridAndLabels(canvas: Canvas?) {
        // The usable height is split into four rows; for example, height 440 with margin 20 gives
        // 100 px per row.
        val spacingY = (height - topBottomMargin * 2) * 1f / 4
        val gridStartX = axisMarginStart.toFloat()
        val gridEndX = width * 1f - axisMarginStart
        // Five lines, 0 through 4, bound the four rows.
        for (y in 0..4) {
            val gridY = topBottomMargin + y * spacingY
            strokePaint.style = Paint.Style.STROKE
            strokePaint.strokeWidth = 1f
            strokePaint.color = axisColor
            strokePaint.shader = null
            canvas?.drawLine(gridStartX, gridY, gridEndX, gridY, strokePaint)
        }
        textPaint.textSize = textSize.toFloat()
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.color = textColor
        // Centres the labels in the lineMarginStart gap between the axis start and the first data
        // point.
        val labelX = axisMarginStart + (lineMarginStart * 1f) / 2
        // Each label sits mid-row, from the top row down, so the heaviest band is at the top.
        val labelY = topBottomMargin + spacingY / 2

        canvas?.drawText("暴雨", labelX, labelY, textPaint)
        canvas?.drawText("大雨", labelX, labelY + spacingY, textPaint)
        canvas?.drawText("中雨", labelX, labelY + spacingY * 2, textPaint)
        canvas?.drawText("小雨", labelX, labelY + spacingY * 3, textPaint)
    }

    private fun startAnimation() {
        // The animator is created once and reused, and setFloatValues resets its range before each
        // run.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 800
                interpolator = LinearInterpolator()
                addUpdateListener { anim ->
                    scale = anim.animatedValue as Float
                    invalidate()
                }
            }
        } else {
            animator?.setFloatValues(0f, 1f)
        }
        animator?.start()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The gradient's end points depend on the height through baseY, so a resize must rebuild
        // it.
        gradient = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (data?.isNotEmpty() == true) {
            // The plot width always holds 120 slots, so 120 values fill it and any more run past
            // the right edge; for example, width 1080, axisMarginStart 30 and lineMarginStart 60
            // give (1080-60-60)/120 = 8 px per value.
            val itemWidth = (width - axisMarginStart * 2 - lineMarginStart) * 1f / 120
            val baseY = (height - topBottomMargin * 1f)
            // The gradient runs from the highest point down to the baseline; it is reused until new
            // data or a resize drops it.
            if (gradient == null) {
                // The gradient uses the unscaled maxValue, so its colour stops stay fixed while
                // the area grows during the animation.
                gradient = LinearGradient(
                    0f, baseY - maxValue, 0f, baseY,
                    intArrayOf(startColor, endColor),
                    null, Shader.TileMode.CLAMP
                )
            }
            // Both paths are rebuilt on every animation frame, so old points must be dropped
            // first.
            linePath.reset()
            fillPath.reset()
            data?.forEachIndexed { index, value ->
                val x = axisMarginStart + lineMarginStart + index * itemWidth
                val realHeight = value * scale
                val y = baseY - realHeight
                // The first point starts the fill at the baseline and rises to the value, so the
                // area has a vertical left edge.
                if (index == 0) {
                    linePath.moveTo(x, y)
                    fillPath.moveTo(x, baseY)
                    fillPath.lineTo(x, y)
                } else {
                    // Middle points extend both paths; the last point drops the fill back to the
                    // baseline and closes it. With a single value, only the first branch runs.
                    if (index in 1 until data!!.size - 1) {
                        linePath.lineTo(x, y)
                        fillPath.lineTo(x, y)
                    } else {
                        linePath.lineTo(x, y)
                        fillPath.lineTo(x, y)
                        fillPath.lineTo(x, baseY)
                        fillPath.close()
                    }
                }
            }
            // 画线
            strokePaint.color = lineColor
            strokePaint.strokeWidth = 3f
            strokePaint.style = Paint.Style.STROKE
            // The same paint carries the gradient for the fill, so the shader set on the previous
            // frame must be cleared before stroking the line.
            strokePaint.shader = null
            canvas.drawPath(linePath, strokePaint)
            // 填充
            strokePaint.style = Paint.Style.FILL
            strokePaint.shader = gradient
            canvas.drawPath(fillPath, strokePaint)
        }
        // 画背景索引
        drawGridAndLabels(canvas)
    }

    fun setData(precipitation2h: List<Double>) {
        // An empty list keeps the previous data and does not restart the animation.
        if (precipitation2h.isEmpty()) return
        maxValue = 0f
        gradient = null
        // The four bands match the four grid rows drawn in drawGridAndLabels.
        val size = 4
        val spacing = (height - topBottomMargin * 2) * 1f / size
        data = mutableListOf<Float>().apply {
            precipitation2h.forEach {
                // 将降水量分段映射为像素高度
                val value = if (it <= 0.031) {
                    // Values at or below 0.031 get a constant 0.02 of a row; with 100 px rows, for
                    // example, 0.1 gives (0.1-0.031)*100/0.219 ≈ 31.5 px.
                    4 * 0.005f * spacing
                } else if (it > 0.031 && it <= 0.25) {
                    (it.toFloat() - 0.031f) * spacing / 0.219f
                } else if (it > 0.25 && it <= 0.35) {
                    // Each band starts where the one below ends and rises through its own row:
                    // 0.25 is one band high, 0.35 two, 0.48 three and 1.0 four.
                    spacing + (it.toFloat() - 0.25f) * spacing / 0.1f
                } else if (it > 0.35 && it <= 0.48) {
                    // For example, 0.4 gives 200 + 0.05*100/0.13 ≈ 238.5 px with 100 px rows.
                    2 * spacing + (it.toFloat() - 0.35f) * spacing / 0.13f
                } else {
                    // Values above 1.0 exceed four rows and draw above the top grid line; 2.0
                    // gives about 592 px with 100 px rows.
                    3 * spacing + (it.toFloat() - 0.48f) * spacing / 0.52f
                }
                // maxValue keeps the largest height of this data.
                if (value > maxValue) {
                    maxValue = value
                }
                add(value)
            }
        }
        if (data!!.isEmpty()) {
            postDelayed({ startAnimation() }, 300)
        } else {
            // Each setData replays the grow animation from zero.
            startAnimation()
        }
    }
}
