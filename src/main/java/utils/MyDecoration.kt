/*
 * The setters return the decoration so calls can be chained. getItemOffsets reserves height pixels
 * under every row, the last one included, and onDraw fills that strip with paint.
 */
package utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A divider of the given colour and height under each row, indented by the left margin. */
class MyDecoration : RecyclerView.ItemDecoration() {
    /**
     * The paint is black until setColor is called, and with height 0 nothing shows.
     */
    private val paint = Paint()
    private var leftMargin = 0
    private var height = 0

    fun setColor(color: Int) = apply { paint.color = color }

    fun setLeftMargin(margin: Int) = apply { leftMargin = margin }

    fun setHeight(height: Int) = apply { this.height = height }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = height
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val bottom = parent.getChildAt(i).bottom.toFloat()
            // With paddingLeft 0, leftMargin 16, width 1080 and height 2, a row ending at 100 gets
            // the rect from 16,100 to 1080,102.
            c.drawRect((parent.paddingLeft + leftMargin).toFloat(), bottom, (parent.width - parent.paddingRight).toFloat(), bottom + height, paint)
        }
    }
}
