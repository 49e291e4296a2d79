/*
 * Shows a browser screen for a URL passed in the launching intent, with toolbar navigation, back
 * and forward menu items and a share action. onCreate configures the WebView and its two clients.
 * The page client shows the loading view while a page loads and hands each finished page, other
 * than the start page, to the deep-link handler. It then calls invalidateOptionsMenu, so
 * onPrepareOptionsMenu reruns updateMenuState against the WebView's history. The chrome client
 * copies page titles into the toolbar, and onDestroy detaches both clients before destroying the
 * WebView.
 */
package vn.dalrarix.sdk.ui.activities

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import com.google.common.base.Strings
import databinding.ActivityInnlWebviewBinding
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.utils.colorRes
import com.mikepenz.iconics.utils.sizeDp
import app.util.AndroidUtils
import util.DeepLinkUtil
import app.util.TextUtil
import vn.dalrarix.sdk.R

class INNLWebViewActivity : AppCompatActivity() {

    private lateinit var binding: ActivityInnlWebviewBinding
    /**
     * Set in onCreate before the first load; onPageFinished compares every finished URL against it
     * to skip deep-link handling for the start page.
     */
    private lateinit var startUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        binding = ActivityInnlWebviewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        AndroidUtils.applyInsetsToViews(binding.root, binding.appBar, binding.webView)

        // Blanked so no default title shows until onReceivedTitle supplies the page's own.
        binding.toolbarLayout.toolbar.title = ""
        setSupportActionBar(binding.toolbarLayout.toolbar)

        binding.loadingView.hide()

        // A missing "url" extra loads about:blank instead.
        startUrl = intent.getStringExtra("url") ?: "about:blank"

        val mode = intent.getStringExtra("mode")
        // Matched case-insensitively, so "POPUP" also gets the clear icon; any other value or no
        // extra gets the back icon. Either icon finishes the activity through android.R.id.home.
        if (mode != null && mode.equals("popup", ignoreCase = true)) {
            binding.toolbarLayout.toolbar.setNavigationIcon(R.drawable.dalrarix_ic_clear)
        } else {
            binding.toolbarLayout.toolbar.setNavigationIcon(R.drawable.dalrarix_ic_back)
        }

        binding.webView.settings.apply {
            javaScriptEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            domStorageEnabled = true
            databaseEnabled = true
        }

        binding.webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(wv: WebView, code: Int, errMsg: String, urlString: String) {
                // The failed page is replaced by about:blank; that load also reaches
                // onPageFinished and, since it differs from startUrl, is offered to parseLink.
                wv.loadUrl("about:blank")
            }

            override fun onPageStarted(view: WebView, s: String, bitmap: Bitmap?) {
                binding.loadingView.show()
            }

            override fun onPageFinished(view: WebView, url: String) {
                // Pages other than the start page are offered to the deep-link handler
                if (url != startUrl) {
                    // When parseLink returns null the page simply stays in the WebView.
                    val link: DeepLinkUtil.Link? = DeepLinkUtil.parseLink(url)
                    if (link != null)
                        DeepLinkUtil.openLink(this@INNLWebViewActivity, link.target())
                }
                // Page loads change the history, so the menu is rebuilt to re-evaluate canGoBack
                // and canGoForward.
                invalidateOptionsMenu()
                binding.loadingView.hide()
            }
        }

        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, s: String?) {
                // A null title becomes an empty string before styling.
                binding.toolbarLayout.toolbar.title = TextUtil.makeSerifSpan(Strings.nullToEmpty(s))
            }
        }

        binding.webView.loadUrl(startUrl)
    }

    override fun onDestroy() {
        super.onDestroy()
        val webView = binding.webView
        // Swapping in plain clients stops the anonymous callbacks above from touching binding
        // after the activity is destroyed.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = null
        val parentViewGroup = webView.parent as ViewGroup
        parentViewGroup.removeView(webView)
        webView.removeAllViews()
        webView.destroy()
    }

    override fun onBackPressed() {
        // Back first walks the web history; the activity only finishes once there is nothing to go
        // back to.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            finishWithTransition()
        }
    }

    /**
     * Finish the activity with animation
     */
    private fun finishWithTransition() {
        this.finish()
        // Called after finish so the fade applies to this activity's exit.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        updateMenuState(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finishWithTransition()
        } else if (id == R.id.backMenuItem) {
            binding.webView.goBack()
        } else if (id == R.id.forwardMenuItem) {
            binding.webView.goForward()
        } else if (id == R.id.share) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, binding.toolbarLayout.toolbar.title.toString())
            // url may be null if nothing has loaded yet.
            shareIntent.putExtra(Intent.EXTRA_TEXT, binding.webView.url)
            try {
                this.startActivity(Intent.createChooser(shareIntent, "Share via..."))
            } catch (ex: Exception) {
                Toast.makeText(this, "Error happened! Please try again later.", Toast.LENGTH_LONG).show()
            }
        }
        // Returns true for every item, including ids not matched above.
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.dalrarix_webview, menu)
        menu.findItem(R.id.share).setIcon(IconicsDrawable(this, "gmi-share")
            .also({ iconDefine ->
                iconDefine.colorRes = R.color.white
                iconDefine.sizeDp = 18
            }))
        menu.findItem(R.id.backMenuItem).setIcon(IconicsDrawable(this, "gmi-chevron-left")
            .also({ iconDefine ->
                iconDefine.colorRes = R.color.white
                iconDefine.sizeDp = 16
            }))
        menu.findItem(R.id.forwardMenuItem).setIcon(IconicsDrawable(this, "gmi-chevron-right")
            .also({ iconDefine ->
                iconDefine.colorRes = R.color.white
                iconDefine.sizeDp = 16
            }))

        // Runs after the icons are set, because updateMenuState dims the icon objects themselves;
        // setting icons afterwards would show them at full alpha.
        updateMenuState(menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Enabled items use alpha 255; disabled back uses 150 and disabled forward 155. On a freshly
     * loaded start page with no history, both items are disabled and dimmed.
     */
    fun updateMenuState(menu: Menu) {
        val backItem: MenuItem = menu.findItem(R.id.backMenuItem)
        if (binding.webView.canGoBack()) {
            backItem.isEnabled = true
            backItem.icon?.setAlpha(255)
        } else {
            backItem.isEnabled = false
            backItem.icon?.setAlpha(150)
        }

        val forwardItem: MenuItem = menu.findItem(R.id.forwardMenuItem)
        if (binding.webView.canGoForward()) {
            forwardItem.isEnabled = true
            forwardItem.icon?.setAlpha(255)
        } else {
            forwardItem.isEnabled = false
            forwardItem.icon?.setAlpha(155)
        }
    }
}
