/*
 * Two extension functions that give the app bar, the empty-state container and the control bar one
 * shared background, either the theme window color or a fixed dim overlay; the last one called
 * wins.
 */
package app.player.view

import androidx.core.content.ContextCompat
import viewbinding.AppBarPagerBinding
import vn.dalrarix.VOALearningEnglish.R

fun AppBarPagerBinding.applyThemeBackground() {
    val c = ContextCompat.getColor(content.context, R.color.windowBackground)

    appBar.setBackgroundColor(c)
    emptyState.container.setBackgroundColor(c)
    controls.root.setBackgroundColor(c)
}

// Semi-transparent black overlay
fun AppBarPagerBinding.applyDimBackground() {
    appBar.setBackgroundColor(0xAA000000.toInt())
    emptyState.container.setBackgroundColor(0xAA000000.toInt())
    controls.root.setBackgroundColor(0xAA000000.toInt())
}
