/*
 * Draws a closed, slowly rotating wavy ring in the centre of the view and strokes it three times
 * per frame. While the view is attached, an animator's update callback advances a rotation angle
 * and a wave phase, rebuilds the shared path and requests a redraw, and onDraw only strokes that
 * path. onSizeChanged supplies the centre, and detaching cancels the animator.
 */
package com.eldebex.player

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * BlobView – blob bergelombang yang berputar pelan dengan tiga lapis garis.
 */
class BlobView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * Held in radians. Each animator update adds 0.4 degrees, so the rotation speed follows the
     * frame rate; the animator's own value is never read.
     */
    private var angle: Float = 0f          // Sudut rotasi
    private var phase: Float = 0.0f        // Fase gelombang
    private var animator: ValueAnimator? = null
    private val path = Path()

    // Posisi pusat blob
    private var cx = 0f
    private var cy = 0f

    // Ring luar — glow
    private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style       = Paint.Style.STROKE
        color       = Color.parseColor("#4400CFFF")
        strokeWidth = 22f
    }

    // Ring tengah
    private val midPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style       = Paint.Style.STROKE
        color       = Color.parseColor("#8800CFFF")
        strokeWidth = 8f
    }

    // Garis utama
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style       = Paint.Style.STROKE
        color       = Color.parseColor("#FF00E5FF")
        strokeWidth = 2.8f
    }

    init {
        setLayerType(LAYER_TYPE_HARDWARE, null) // pakai hardware layer
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Batalkan animator lama sebelum membuat yang baru
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration     = Long.MAX_VALUE    // terus muter, ora brnti
            repeatCount  = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()

            addUpdateListener {
                // Rotasi pelan: 0.4 derajat per frame
                angle += Math.toRadians(0.4).toFloat()

                // Phase gelombang
                phase += 0.012f

                buildPath()
                invalidate()
            }
        }

        animator?.start()

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
        animator = null
    }

    /**
     * The path is only rebuilt on the next animator update, so a new centre takes effect then.
     * Until the first size change, cx and cy are 0, baseR is 0 and every point lands at the
     * origin.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        cx = w / 2f
        cy = h / 2f
    }

    override fun onDraw(canvas: Canvas) {

        // Gambar masing2 ring: glow, kedalaman, lapisan menonjol
        canvas.drawPath(path, glowPaint)
        canvas.drawPath(path, midPaint)
        canvas.drawPath(path, strokePaint)
    }

    // Bangun path blob
    private fun buildPath() {
        // The wave factor stays within 1 ± 0.16. For a 400x300 view, baseR is 150 × 0.78 = 117, so
        // the radius ranges from 98.28 to 135.72.
        val baseR   = min(cx, cy) * 0.78f

        val pts = 120
        path.reset()
        // The inclusive range gives 121 points. The last one repeats the first at 2π, so close()
        // adds no visible segment.
        for (i in 0..pts) {
            val θ = (i.toFloat() / pts) * 2f * Math.PI.toFloat()

            // Gelombang: overlapping sinusoids → bentuk organik
            val wave = 1f +
                    0.08f * sin(3f * θ + phase) +
                    0.05f * sin(5f * θ - phase * 0.7f) +
                    0.03f * cos(2f * θ + phase * 0.5f)

            val rx = baseR * wave
            val x = cx + rx * cos(angle + θ)
            val y = cy + rx * sin(angle + θ)

            if (i == 0) path.moveTo(x, y)
            else        path.lineTo(x, y)
        }
        path.close()
    }
}
