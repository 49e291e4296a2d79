package vn.dalrarix.sdk.util

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan

object TextUtils {
    /** A screen title for the toolbar: the text set in bold. */
    @JvmStatic
    fun formatTitle(title: String): CharSequence {
        val text = SpannableString(title)
        text.setSpan(StyleSpan(Typeface.BOLD), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }
}
