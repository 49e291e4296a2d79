/*
 * Shows a URL from the intent in a WebView with a toolbar, a progress bar and back, forward and
 * share menu actions. The WebViewClient drives the progress bar and, on each finished page,
 * invalidates the menu so the back/forward icons follow the WebView history. A translate page's
 * target language is saved from its URL. Back walks the WebView history before closing with a
 * fade.
 */
package vn.dalrarix.VOALearningEnglish.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.library.materialdesigniconic.MaterialDesignIconic;

import static com.mikepenz.iconics.utils.IconicsConvertersKt.setColorRes;
import static com.mikepenz.iconics.utils.IconicsConvertersKt.setSizeDp;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import vn.dalrarix.VOALearningEnglish.R;
import vn.dalrarix.VOALearningEnglish.util.AppUtils;
import vn.dalrarix.sdk.util.TextUtils;

public class WebViewActivity extends AppCompatActivity {
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.webview) WebView mWebView;
    @BindView(R.id.progressBar) SmoothProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_activity);
        ButterKnife.bind(this);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mProgressBar.progressiveStop();

        String url = getIntent().getStringExtra("url");
        String mode = getIntent().getStringExtra("mode");

        // A "popup" mode in any letter case shows a close icon; any other value, or none, shows a
        // back arrow.
        if (mode != null && mode.equalsIgnoreCase("popup")) {
            mToolbar.setNavigationIcon(R.drawable.ic_clear);
        } else {
            mToolbar.setNavigationIcon(R.drawable.ic_back);
        }

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        // Web databases live in the app-private "databases" directory.
        mWebView.getSettings().setDatabasePath(getApplicationContext().getDir("databases", Context.MODE_PRIVATE).getPath());

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the page is replaced with a blank one.
                view.loadUrl("about:blank");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // the part after '#' holds the language segments
                if (url.startsWith("https://translate.google.com/m/translate#")) {
                    // The 41-character prefix ends at '#', so "...translate#en/vi/hello" splits
                    // into en, vi and hello, and the second segment, "vi", is saved.
                    String[] segs = url.substring(41).split("/");
                    if (segs.length >= 2) {
                        AppUtils.saveTranslationLanguage(WebViewActivity.this, segs[1]);
                    }
                }

                // Menu invalidation makes onPrepareOptionsMenu re-check canGoBack and canGoForward
                // for the new page.
                WebViewActivity.this.supportInvalidateOptionsMenu();
                mProgressBar.progressiveStop();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.progressiveStart();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                // Before API 18 the raw title is shown; from then on it goes through formatTitle.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mToolbar.setTitle(title);
                } else {
                    mToolbar.setTitle(TextUtils.formatTitle(title));
                }
            }

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                                long currentQuota, long estimatedSize, long totalUsedQuota,
                                                WebStorage.QuotaUpdater quotaUpdater) {
                // Each quota request is granted at twice its estimate, e.g. an estimate of 5 MB
                // gives 10 MB.
                quotaUpdater.updateQuota(2 * estimatedSize);
            }
        });

        mWebView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ViewGroup)mWebView.getParent()).removeView(mWebView);
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first, and closes the activity only when there is no earlier
        // page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            closeActivity();
        }
    }

    private void closeActivity() {
        // The fade transition is applied right after finish so it replaces the default close
        // animation.
        finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_menu, menu);

        IconicsDrawable shareIcon = new IconicsDrawable(this, MaterialDesignIconic.Icon.gmi_share);
        setColorRes(shareIcon, R.color.md_white_1000);
        setSizeDp(shareIcon, 18);
        menu.findItem(R.id.menu_share).setIcon(shareIcon);

        IconicsDrawable backIcon = new IconicsDrawable(this, MaterialDesignIconic.Icon.gmi_chevron_left);
        setColorRes(backIcon, R.color.md_white_1000);
        setSizeDp(backIcon, 16);
        menu.findItem(R.id.menu_back).setIcon(backIcon);

        IconicsDrawable forwardIcon = new IconicsDrawable(this, MaterialDesignIconic.Icon.gmi_chevron_right);
        setColorRes(forwardIcon, R.color.md_white_1000);
        setSizeDp(forwardIcon, 16);
        menu.findItem(R.id.menu_forward).setIcon(forwardIcon);

        updateNavIcons(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateNavIcons(menu);
        return true;
    }

    private void updateNavIcons(Menu menu) {
        MenuItem backMenuItem = menu.findItem(R.id.menu_back);
        // Unavailable directions are disabled and dimmed, with alpha 150 for back and 155 for
        // forward out of 255.
        if (mWebView.canGoBack()) {
            backMenuItem.setEnabled(true);
            backMenuItem.getIcon().setAlpha(255);
        } else {
            backMenuItem.setEnabled(false);
            backMenuItem.getIcon().setAlpha(150);
        }

        MenuItem forwardMenuItem = menu.findItem(R.id.menu_forward);
        if (mWebView.canGoForward()) {
            forwardMenuItem.setEnabled(true);
            forwardMenuItem.getIcon().setAlpha(255);
        } else {
            forwardMenuItem.setEnabled(false);
            forwardMenuItem.getIcon().setAlpha(155);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
        } else if (item.getItemId() == R.id.menu_back) {
            mWebView.goBack();
        } else if (item.getItemId() == R.id.menu_forward) {
            mWebView.goForward();
        } else if (item.getItemId() == R.id.menu_share) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // The subject is the toolbar title and the text is the current page URL.
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, mToolbar.getTitle().toString());
            sendIntent.putExtra(Intent.EXTRA_TEXT, mWebView.getUrl());
            try {
                startActivityForResult(
                        Intent.createChooser(sendIntent, "Share via..."), 1000);
            } catch (Exception e) {
                // If the chooser cannot be started, the user sees a toast instead of a crash.
                Toast.makeText(this, "Error happened! Please try again later.", Toast.LENGTH_LONG).show();
            }
        }

        // Every item, including ones not matched above, is reported as handled.
        return true;
    }
}
