package extensions

import android.app.Activity
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import androidx.core.graphics.drawable.DrawableCompat

/** An article page lets the screen turn off as usual. */
fun Activity.attachToArticle() {
    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}

/** A video page keeps the screen on while it is shown. */
fun Activity.attachToVideo() {
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}

/** Sets the icon with [badge] drawn in a small circle at its top right; an empty badge draws none. */
fun MenuItem.setIconWithBadge(icon: Drawable, badge: String) {
    setIcon(if (badge.isEmpty()) icon else LayerDrawable(arrayOf(icon, BadgeDrawable(badge))))
}

/** Pads the item's icon by [paddingDp] on each side; an item without an icon is left as it is. */
fun MenuItem.styleActionItem(paddingDp: Int) {
    val current = icon ?: return
    val padding = (paddingDp * Resources.getSystem().displayMetrics.density).toInt()
    setIcon(InsetDrawable(current, padding))
}

/** Tints every icon of the menu white, for the dark app bar. */
fun Menu.tintIcons() {
    for (i in 0 until size()) {
        val item = getItem(i)
        val icon = item.icon ?: continue
        item.icon = DrawableCompat.wrap(icon.mutate()).also { DrawableCompat.setTint(it, Color.WHITE) }
    }
}

/** The badge layer of [setIconWithBadge]: [text] in a red circle at the top right of its bounds. */
class BadgeDrawable(val text: String) : Drawable() {
    private val circle = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private val label = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }

    override fun draw(canvas: Canvas) {
        val radius = bounds.height() / 4f
        val x = bounds.right - radius
        val y = bounds.top + radius
        canvas.drawCircle(x, y, radius, circle)
        label.textSize = radius * 1.3f
        canvas.drawText(text, x, y - (label.descent() + label.ascent()) / 2, label)
    }

    override fun setAlpha(alpha: Int) {
        circle.alpha = alpha
        label.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        label.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
