// Stand-in for progress-activity's ProgressFrameLayout (the library is not served): a FrameLayout
// that shows its content, a loading spinner, an empty message or an error with a retry button.
package com.vlonjatg.progressactivity

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import vn.dalrarix.VOALearningEnglish.R

/**
 * Unlike the library, which reads its styling attributes from attrs, this stub hands them only to
 * FrameLayout, which ignores them.
 */
open class ProgressFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    private val loadingView = ProgressBar(context)
    private val stateView = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        setPadding(48, 48, 48, 48)
    }
    private val iconView = ImageView(context)
    private val titleView = TextView(context).apply { id = R.id.et_title; gravity = Gravity.CENTER; textSize = 18f }
    private val contentView = TextView(context).apply { id = R.id.et_content; gravity = Gravity.CENTER }
    private val button = Button(context).apply { id = R.id.button }
    private val contentViews = mutableListOf<View>()

    init {
        stateView.addView(iconView)
        stateView.addView(titleView)
        stateView.addView(contentView)
        stateView.addView(button)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Only children present when inflation ends count as content. Views added later stay shown
        // in every state, and a layout built in code gets no spinner or state views, unlike the
        // library, which tracks each child as it is added.
        for (i in 0 until childCount) contentViews.add(getChildAt(i))
        addView(loadingView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(stateView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        showContent()
    }

    private fun show(loading: Boolean, state: Boolean) {
        contentViews.forEach { it.visibility = if (loading || state) View.GONE else View.VISIBLE }
        loadingView.visibility = if (loading) View.VISIBLE else View.GONE
        stateView.visibility = if (state) View.VISIBLE else View.GONE
    }

    fun showContent() = show(loading = false, state = false)

    fun showLoading() = show(loading = true, state = false)

    fun isLoadingCurrentState(): Boolean = loadingView.visibility == View.VISIBLE

    fun showEmpty(icon: Drawable?, title: String, description: String) {
        setState(icon, title, description)
        button.visibility = View.GONE
        show(loading = false, state = true)
    }

    fun showError(icon: Drawable?, title: String, description: String, buttonText: String, listener: View.OnClickListener) {
        setState(icon, title, description)
        button.text = buttonText
        button.visibility = View.VISIBLE
        button.setOnClickListener(listener)
        show(loading = false, state = true)
    }

    private fun setState(icon: Drawable?, title: String, description: String) {
        iconView.setImageDrawable(icon)
        titleView.text = title
        contentView.text = description
    }
}
