package vn.dalrarix.sdk.ui.recycler

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * The grid the content lists use.
 */
open class INNLGridLayoutManager(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount)
