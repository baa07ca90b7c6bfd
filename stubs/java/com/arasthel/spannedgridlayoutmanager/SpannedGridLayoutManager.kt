/*
 * Each layout pass scraps every attached view, then places each adapter item at the first line and
 * column where its clamped span block is free. Each item is measured exactly to that block and
 * shifted back by scrollOffset. The deepest line reached sets contentSize, which scrollBy uses to
 * keep scrollOffset between zero and content minus viewport before moving the children.
 */
package com.arasthel.spannedgridlayoutmanager

import androidx.recyclerview.widget.RecyclerView

/**
 * Stand-in for com.arasthel.spannedgridlayoutmanager.SpannedGridLayoutManager (Arasthel; not on
 * Maven Central). A grid of `spans` columns (VERTICAL) or rows (HORIZONTAL) in which each item
 * covers the cells its SpanSize gives; items are packed in adapter order into the first free
 * place, row by row. A cell is as deep as itemHeight when it is set, else square. Every item is
 * laid out (no recycling of off-screen views); scrolling moves them when isScrollEnabled.
 */
class SpannedGridLayoutManager(
    val orientation: Orientation,
    val spans: Int
) : RecyclerView.LayoutManager() {

    enum class Orientation { VERTICAL, HORIZONTAL }

    class SpanSizeLookup(private val lookupFunction: ((Int) -> SpanSize)? = null) {
        fun getSpanSize(position: Int): SpanSize = lookupFunction?.invoke(position) ?: SpanSize(1, 1)
    }

    var spanSizeLookup: SpanSizeLookup? = null

    /** The size of one cell along the scrolling direction, in pixels; 0 for square cells. */
    var itemHeight: Int = 0

    var isScrollEnabled: Boolean = true

    private var scrollOffset = 0
    private var contentSize = 0

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)

    override fun canScrollVertically(): Boolean = isScrollEnabled && orientation == Orientation.VERTICAL

    override fun canScrollHorizontally(): Boolean = isScrollEnabled && orientation == Orientation.HORIZONTAL

    private fun crossSize(): Int =
        if (orientation == Orientation.VERTICAL) width - paddingLeft - paddingRight else height - paddingTop - paddingBottom

    private fun mainSize(): Int =
        if (orientation == Orientation.VERTICAL) height - paddingTop - paddingBottom else width - paddingLeft - paddingRight

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val count = state.itemCount
        if (count == 0 || spans <= 0) {
            contentSize = 0
            return
        }
        val cell = crossSize() / spans
        val depth = if (itemHeight > 0) itemHeight else cell
        // occupied[line] = which of the spans cells of that line are taken
        val occupied = ArrayList<BooleanArray>()
        var maxLine = 0
        for (position in 0 until count) {
            val size = spanSizeLookup?.getSpanSize(position) ?: SpanSize(1, 1)
            val w = size.width.coerceIn(1, spans)
            val h = size.height.coerceAtLeast(1)
            var line = 0
            var col: Int
            search@ while (true) {
                for (c in 0..spans - w) {
                    if (fits(occupied, line, c, w, h)) {
                        col = c
                        break@search
                    }
                }
                line++
            }
            for (l in line until line + h) {
                while (occupied.size <= l) occupied.add(BooleanArray(spans))
                for (c in col until col + w) occupied[l][c] = true
            }
            maxLine = maxOf(maxLine, line + h)

            val view = recycler.getViewForPosition(position)
            addView(view)
            val along = line * depth - scrollOffset
            val across = col * cell
            if (orientation == Orientation.VERTICAL) {
                val left = paddingLeft + across
                val top = paddingTop + along
                view.measure(exactly(w * cell), exactly(h * depth))
                layoutDecoratedWithMargins(view, left, top, left + w * cell, top + h * depth)
            } else {
                val left = paddingLeft + along
                val top = paddingTop + across
                view.measure(exactly(h * depth), exactly(w * cell))
                layoutDecoratedWithMargins(view, left, top, left + h * depth, top + w * cell)
            }
        }
        contentSize = maxLine * depth
    }

    private fun exactly(size: Int): Int =
        android.view.View.MeasureSpec.makeMeasureSpec(maxOf(size, 0), android.view.View.MeasureSpec.EXACTLY)

    private fun fits(occupied: List<BooleanArray>, line: Int, col: Int, w: Int, h: Int): Boolean {
        for (l in line until line + h) {
            if (l >= occupied.size) continue
            for (c in col until col + w) {
                if (occupied[l][c]) return false
            }
        }
        return true
    }

    private fun scrollBy(delta: Int): Int {
        val max = maxOf(contentSize - mainSize(), 0)
        val target = (scrollOffset + delta).coerceIn(0, max)
        val consumed = target - scrollOffset
        scrollOffset = target
        if (orientation == Orientation.VERTICAL) offsetChildrenVertical(-consumed) else offsetChildrenHorizontal(-consumed)
        return consumed
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int =
        if (canScrollVertically()) scrollBy(dy) else 0

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int =
        if (canScrollHorizontally()) scrollBy(dx) else 0
}
