/*
 * A replacement span that draws its text range unchanged, then draws a divider symbol after it in
 * a fixed extra width, given in pixels. getSize reports that combined width to the layout, and
 * draw paints inside the same space.
 */
package app.cardentry

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan
import kotlin.math.roundToInt

class DividerSpan(
    private val dividerSymbol: String,
    private val width: Int
) : ReplacementSpan() {


    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        canvas.drawText(text, start, end, x, y.toFloat() , paint)
        val dividerWidth = paint.measureText(dividerSymbol)
        // The divider is centred in the extra width reserved after the text
        canvas.drawText(dividerSymbol, paint.measureText(text, start, end) + (width - dividerWidth) / 2 + x, y.toFloat(), paint)
    }

    /**
     * For example, text measuring 40.4 px with a width of 12 gives 52.4, which rounds to 52; the
     * font metrics are not changed.
     */
    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ) = (paint.measureText(text, start, end) + width).roundToInt()
}
