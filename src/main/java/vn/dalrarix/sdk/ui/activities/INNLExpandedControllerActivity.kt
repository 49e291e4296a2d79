/*
 * Makes the Cast expanded controller screen draw edge to edge, with system bar insets applied to
 * its content, and adds a cast route button to its menu.
 */
package vn.dalrarix.sdk.ui.activities

import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.activity.enableEdgeToEdge
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity
import app.util.AndroidUtils
import vn.dalrarix.sdk.R

class INNLExpandedControllerActivity : ExpandedControllerActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    enableEdgeToEdge()
    super.onCreate(savedInstanceState)

    val content = findViewById<View>(android.R.id.content)!!
    AndroidUtils.applyAllInsetsTo(content)
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    super.onCreateOptionsMenu(menu)

    menuInflater.inflate(R.menu.dalrarix_expanded_controller, menu)
    // Binds the menu item with id cast to the media route picker.
    CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.cast)

    // Returning true shows the menu whatever the superclass returned.
    return true
  }
}
