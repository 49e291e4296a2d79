package app.ui

import android.view.View
import android.view.ViewGroup

object ViewUtils {
    /** Makes the view fill the group it is added to. */
    @JvmStatic
    fun prepareView(view: View) {
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /** The group that holds the view, or null when it is not in one. */
    @JvmStatic
    fun findParentGroup(view: View): ViewGroup? = view.parent as? ViewGroup
}
