/*
 * Open base activity that inflates a layout with an app bar and toolbar, installs the toolbar as
 * the action bar with a back icon, and pads the app bar by the top system inset.
 */
package vn.dalrarix.sdk.ui.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import databinding.ActivityFragmentBinding
import app.util.AndroidUtils
import vn.dalrarix.sdk.R

open class INNLFragmentActivity : AppCompatActivity() {
  lateinit var binding: ActivityFragmentBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    binding = ActivityFragmentBinding.inflate(layoutInflater)
    setContentView(binding.root)

    binding.toolbarLayout.toolbar.setNavigationIcon(R.drawable.dalrarix_ic_back)
    setSupportActionBar(binding.toolbarLayout.toolbar)

    AndroidUtils.applyTopInsetTo(binding.appBar)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      // The toolbar's navigation icon reports as the home item, so tapping it goes through the
      // back dispatcher; the item is still passed on to super.
      android.R.id.home -> onBackPressedDispatcher.onBackPressed()
    }

    return super.onOptionsItemSelected(item)
  }
}
