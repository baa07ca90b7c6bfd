package com.arasthel.spannedgridlayoutmanager

/**
 * Stand-in for com.arasthel.spannedgridlayoutmanager.SpanSize of SpannedGridLayoutManager
 * (Arasthel; not on Maven Central): how many columns (width) and rows (height) an item covers.
 */
data class SpanSize(val width: Int, val height: Int)
