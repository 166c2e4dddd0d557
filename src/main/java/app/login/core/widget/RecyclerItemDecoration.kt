/*
 * Adds spacePx before every item except the first: above it in a vertical list, to its left
 * otherwise, so gaps fall only between items.
 */
package app.login.core.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Leaves spacePx between the rows (or columns) of a list. */
class RecyclerItemDecoration(private val orientation: Int, private val spacePx: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Position 0 and NO_POSITION (-1) get no offset; with spacePx 8, item 1 sits 8 px below
        // item 0 in a vertical list.
        if (parent.getChildAdapterPosition(view) <= 0) return
        if (orientation == RecyclerView.VERTICAL) outRect.top = spacePx else outRect.left = spacePx
    }
}
