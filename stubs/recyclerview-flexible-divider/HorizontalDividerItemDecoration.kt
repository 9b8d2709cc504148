// Stand-in for recyclerview-flexible-divider (not served by any registry): a one-pixel line of the
// given colour below every row.
package com.yqritc.recyclerviewflexibledivider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View

class HorizontalDividerItemDecoration private constructor(color: Int) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    /**
     * Every row gets the gap here, the last one too; the library skips the last row unless
     * showLastDivider() is set.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) =
            outRect.set(0, 0, 0, 1)

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (index in 0 until parent.childCount) {
            val child = parent.getChildAt(index)
            canvas.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), child.bottom + 1f, paint)
        }
    }

    class Builder(private val context: Context) {
        private var colorResId = android.R.color.darker_gray

        fun colorResId(colorResId: Int) = apply { this.colorResId = colorResId }

        fun build() = HorizontalDividerItemDecoration(ContextCompat.getColor(context, colorResId))
    }
}
