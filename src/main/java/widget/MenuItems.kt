package widget

import android.graphics.Color
import android.view.Menu
import android.view.MenuItem
import android.view.View

fun Menu.menuItems(): List<MenuItem> = (0 until size()).map { getItem(it) }

/**
 * The item's place in the app bar: VISIBLE shows it there when there is room, GONE or INVISIBLE
 * keeps it in the overflow menu only.
 */
fun MenuItem.setMenuItemVisibility(visibility: Int) {
    setShowAsAction(if (visibility == View.VISIBLE) MenuItem.SHOW_AS_ACTION_IF_ROOM else MenuItem.SHOW_AS_ACTION_NEVER)
}

/**
 * Tints the icons of the items the menu holds for the app bar.
 */
fun tintMenu(menu: Menu) {
    menu.menuItems().forEach { it.icon?.mutate()?.setTint(Color.WHITE) }
}
