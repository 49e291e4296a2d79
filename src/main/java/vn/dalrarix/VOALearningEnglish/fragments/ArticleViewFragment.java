/*
 * Shows one Article as HTML in a WebView and passes what the reader does in the page back to the
 * host through ArticleListener. onViewCreated reads the article's saved HTML when present, or
 * otherwise downloads it with HtmlLoadTask. Either way the HTML gets a theme style block, has its
 * hidden footer stripped and gets the app.js asset added before loading. For saved files, video
 * links are first checked off the UI thread and unreachable ones swapped. Page script calls back
 * through JsBridge, and touch scrolls reach the listener through a GestureDetector.
 */
package vn.dalrarix.VOALearningEnglish.fragments;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.dalrarix.VOALearningEnglish.DownloadManager;
import vn.dalrarix.VOALearningEnglish.MainApplication;
import vn.dalrarix.VOALearningEnglish.R;
import vn.dalrarix.VOALearningEnglish.activities.ImageViewActivity;
import vn.dalrarix.VOALearningEnglish.activities.SlideshowActivity;
import vn.dalrarix.VOALearningEnglish.tasks.HtmlLoadTask;
import vn.dalrarix.VOALearningEnglish.data.models.Article;
import vn.dalrarix.VOALearningEnglish.storage.PathResolver;
import vn.dalrarix.VOALearningEnglish.util.AppUtils;

import app.reader.ReaderHtmlUtils;
import app.util.NetworkUtils;
import app.util.StoragePaths;

/**
 * Create it with newInstance. Every listener call checks for null, so events that arrive before
 * setListener or after onDestroyView are dropped.
 */
public class ArticleViewFragment extends Fragment
    implements GestureDetector.OnGestureListener, View.OnTouchListener {

    @BindView(R.id.webview)
    WebView mWebView;

    private Unbinder unbinder;

    private Article article;

    /**
     * True from onViewCreated until onDestroyView; the download callback checks it so a late
     * result does not touch a released WebView.
     */
    private boolean viewActive;

    private GestureDetector gestureDetector;

    /**
     * The processed page; both load paths write it, and the video-link task rewrites it on a
     * background thread before onPostExecute loads it.
     */
    private String html;

    private ArticleListener listener;

    /**
     * The Article travels as a Serializable in the arguments bundle under "article", so it is
     * still there when the platform recreates the fragment.
     */
    public static ArticleViewFragment newInstance(Article a) {
        ArticleViewFragment fragment = new ArticleViewFragment();
        Bundle args = new Bundle();
        args.putSerializable("article", a);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(ArticleListener listener) {
        this.listener = listener;
    }

    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            article = (Article) getArguments().getSerializable("article");
        }

        View view = inflater.inflate(R.layout.articleview_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        gestureDetector = new GestureDetector(getContext(), this);
        mWebView.setOnTouchListener(this);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // JsBridge methods become callable from page script as nativeEventHandler; onDestroyView
        // removes the same name.
        mWebView.addJavascriptInterface(new JsBridge(), "nativeEventHandler");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels every navigation the page starts, so the WebView only
                // shows what this fragment loads into it.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                view.loadUrl("javascript:init();");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a failure of the page's own URL blanks the view; errors for images, scripts
                // and other sub-resources carry different URLs and are ignored.
                if (TextUtils.equals(failingUrl, view.getUrl())) {
                    view.loadUrl("about:blank");
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is used from API 21 and reports errors for every resource; an
                // error while already on about:blank is ignored.
                if (TextUtils.equals(view.getUrl(), "about:blank")) return;
                if (TextUtils.equals(request.getUrl().toString(), view.getUrl())) {
                    view.loadUrl("about:blank");
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The WebView leaves the view tree before destroy(), and the bridge is removed so page
        // script cannot call into a fragment whose view is gone.
        ViewGroup parent = (ViewGroup) mWebView.getParent();
        parent.removeView(mWebView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.removeJavascriptInterface("nativeEventHandler");
        }
        mWebView.removeAllViews();
        mWebView.destroy();

        // Unbinding nulls mWebView; clearing listener and viewActive stops late callbacks from
        // reaching the host.
        unbinder.unbind();
        listener = null;
        viewActive = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewActive = true;
        // The saved copy is named after the last path segment of cfUrl: a cfUrl ending in
        // story.html with a folder resolving to /data/a1 gives /data/a1/story.html.
        String path = PathResolver.getAbsolutePath(article.getRelPath()) + "/" + StoragePaths.lastPathSegment(article.getCfUrl());
        File htmlFile = new File(path);
        if (htmlFile.isFile()) {
            try {
                // A read failure leaves the view empty; no download is tried instead.
                loadArticleFile(path);
            } catch (IOException ex) {
                // ignore
            }
        } else {
            if (listener != null) {
                // The progress indicator stays up until the download callback hides it, which
                // happens only while the view is still active.
                listener.showProgress();
            }
            new HtmlLoadTask() {
                @Override
                protected void onPostExecute(String html) {
                    applyHtml(html);
                }

                void applyHtml(String html) {
                    if (viewActive) {
                        if (listener != null) {
                            listener.hideProgress();
                        }
                        if (html != null) {
                            // A null result leaves the WebView empty. The steps run in the same
                            // order as in loadArticleFile.
                            ArticleViewFragment.this.html = injectStyle(html);
                            ArticleViewFragment.this.html = ReaderHtmlUtils.stripHiddenFooter(ArticleViewFragment.this.html);
                            ArticleViewFragment.this.html = injectScript(ArticleViewFragment.this.html);
                            // The remote cfUrl is the base URL, so relative paths in the
                            // downloaded page resolve against the article's web address.
                            mWebView.loadDataWithBaseURL(
                                    article.getCfUrl(),
                                    ArticleViewFragment.this.html,
                                    "text/html", "utf-8",
                                    null);
                        }
                    }
                }
            }.load(article);
        }
    }

    private void loadArticleFile(final String path) throws IOException {
        try (FileInputStream in = new FileInputStream(path)) {
            html = IOUtils.toString(in);
        }
        html = injectStyle(html);
        html = ReaderHtmlUtils.stripHiddenFooter(html);
        html = injectScript(html);

        final ArrayList<String> links = AppUtils.getVideoUrls(html);

        // Links are checked only when there are any and a network is connected; otherwise the page
        // loads at once with its links unchanged.
        if (links.size() > 0 && NetworkUtils.isNetworkConnected(getContext())) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPostExecute(Void aVoid) {
                    showArticle(aVoid);
                }

                void showArticle(Void aVoid) {
                    try {
                        mWebView.loadDataWithBaseURL(
                                "file://" + path,
                                html,
                                "text/html", "utf-8",
                                null);
                    } catch (Exception ex) {
                        // ignore
                    }
                }

                // Replaces unreachable video links with alternative ones
                @Override
                protected Void doInBackground(Void... voids) {
                    // Two-second connect, read and write timeouts on a copy of the shared client
                    // keep each reachability check short.
                    OkHttpClient client = MainApplication.createHelper().newBuilder()
                            .connectTimeout(2L, TimeUnit.SECONDS)
                            .readTimeout(2L, TimeUnit.SECONDS)
                            .writeTimeout(2L, TimeUnit.SECONDS).build();
                    for (String url : links) {
                        // An unreachable link gets the getDropboxUrl address only when that
                        // setting is on and the address answers; otherwise the mirror address is
                        // used unchecked. Both use "Video/" plus the file name, so a link ending
                        // in clip.mp4 maps to Video/clip.mp4, and String.replace swaps every
                        // occurrence.
                        if (!AppUtils.isUrlReachable(client, url)) {
                            String name = StoragePaths.lastPathSegment(url);

                            boolean useDropboxUrl = MainApplication.getInstance().useDropboxUrl();
                            boolean ok = false;
                            if (useDropboxUrl) {
                                String dbUrl = AppUtils.getDropboxUrl("Video/" + name);
                                if (AppUtils.isUrlReachable(client, dbUrl)) {
                                    ok = true;
                                    html = html.replace(url, dbUrl);
                                }
                            }
                            if (!ok) {
                                String mfUrl = AppUtils.getMirrorUrl("Video/" + name);
                                html = html.replace(url, mfUrl);
                            }
                        }
                    }
                    return null;
                }

                public void startTask() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // From API 11, execute() runs tasks one at a time on a shared serial
                        // executor; the thread pool lets this check run alongside them.
                        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        execute();
                    }
                }
            }.startTask();
        } else {
            mWebView.loadDataWithBaseURL(
                    "file://" + path,
                    html,
                    "text/html", "utf-8",
                    null);
        }
    }

    /**
     * Puts a body style from the saved reading theme and text zoom before every "</head>": "black"
     * and "sepia" get their own colors, and any other theme keeps the light default. A zoom of
     * "120" yields font-size: 120%. HTML without "</head>" comes back unchanged.
     */
    private String injectStyle(String html) {
        String theme = DownloadManager.getReadingTheme(getContext());
        String bg = "#fff";
        String textColor = "#333";
        if (theme.equals("black")) {
            bg = "#000";
            textColor = "#fff";
        } else if (theme.equals("sepia")) {
            bg = "#f4efe3";
            textColor = "#5a4129";
        }

        final String textZoom = DownloadManager.getTextZoom(getContext());
        String styleTag = "<style>";
        styleTag += "\nbody {";
        styleTag += "\n  background: " + bg + ";";
        styleTag += "\n  color: " + textColor + ";";
        styleTag += "\n  font-size: " + textZoom + "%;";
        styleTag += "\n}";
        styleTag += "\n</style>\n";
        html = html.replace("</head>", styleTag + "</head>");
        return html;
    }

    /**
     * Places the app.js asset in a script tag before every "</body>", after the page content. If
     * the asset cannot be read, the trace is printed and the HTML is returned unchanged.
     */
    private String injectScript(String html) {
        AssetManager assets = getContext().getAssets();
        try (InputStream appJs = assets.open("app.js")) {
            String js = "<script type='text/javascript'>" +
                    IOUtils.toString(appJs) +
                    "</script>";
            html = html.replace("</body>", js + "\n</body>");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return html;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The gesture callbacks here return false, so the touch also reaches the WebView's own
        // scrolling and tap handling.
        return gestureDetector.onTouchEvent(motionEvent);
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float dx, float dy) {
        if (listener != null) {
            // dy is the detector's distanceY since the last scroll event, positive when the finger
            // moves up.
            listener.onScrolled(dy);
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    /**
     * Host callbacks for the article view; every call site checks for a null listener.
     */
    public interface ArticleListener {
        void onScrolled(float distance);

        void toggleControls();

        void openLink(String url, boolean isExternal);

        void openArticle(int id, String from);

        void showProgress();

        void hideProgress();
    }

    class JsBridge {
        @JavascriptInterface
        public void onBodyClicked() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callBodyClicked();
                }
            });
        }

        void callBodyClicked() {
            if (listener != null) {
                listener.toggleControls();
            }
        }

        @JavascriptInterface
        public void onImageClicked(String src, String alt) {
            if (!(src.startsWith("http://") || src.startsWith("https://"))) {
                src = "file://" + PathResolver.getAbsolutePath(article.getRelPath()) + "/" + src;
            }
            Intent intent = new Intent(getContext(), ImageViewActivity.class);
            intent.putExtra("url", src);
            startActivity(intent);
        }

        @JavascriptInterface
        public void onLinkClicked(final String url) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Links whose trimmed text does not start with http are dropped.
                    if (url != null && url.trim().startsWith("http")) {
                        if (listener != null) {
                            // On this host the last path segment's text before the first hyphen
                            // must be an integer ID, so 12345-some-title opens article 12345 in
                            // the app. A segment that does not parse falls through to opening the
                            // URL externally.
                            if (url.startsWith("http://a.reader.example")
                                    || url.startsWith("https://a.reader.example")) {
                                String name = StoragePaths.lastPathSegment(url);
                                String[] parts = name.split("-");
                                if (parts != null && parts.length > 0) {
                                    try {
                                        int id = Integer.valueOf(parts[0]);
                                        listener.openArticle(id, "link");
                                        return;
                                    } catch (Exception ex) {
                                        // ignore
                                    }
                                }
                            }
                            listener.openLink(url, true);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void onYoutubeClicked(String url) {
            // The argument is a bare video ID, appended to the watch URL and handed to whatever
            // app handles ACTION_VIEW.
            url = "https://www.youtube.com/watch?v=" + url;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }

        @JavascriptInterface
        public void onSlideshowClicked(String slides) {
            try {
                ArrayList<String> images = new ArrayList<>();
                ArrayList<String> captions = new ArrayList<>();
                // A missing "images" or "captions" array or malformed JSON throws JSONException,
                // which is printed and opens nothing.
                JSONObject json = new JSONObject(slides);
                JSONArray imageArray = json.getJSONArray("images");
                JSONArray captionArray = json.getJSONArray("captions");
                for (int i = 0; i < imageArray.length(); i++) {
                    String url = imageArray.getString(i);
                    if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                        url = "file://" + PathResolver.getAbsolutePath(article.getRelPath()) + "/" + url;
                    }
                    images.add(url);

                    // Extra captions are ignored and a short captions array stops early: 3 images
                    // with 2 captions gives 3 URLs and 2 captions.
                    if (i < captionArray.length()) {
                        captions.add(captionArray.getString(i));
                    }
                }
                Intent intent = new Intent(getContext(), SlideshowActivity.class);
                intent.putExtra("images", images);
                intent.putExtra("captions", captions);
                startActivity(intent);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        @JavascriptInterface
        public void onRelatedClicked(String id) {
            // Only article/<number> is handled: substring(8) skips the eight-character prefix, so
            // article/42 opens article 42. Other prefixes or a non-numeric rest are ignored.
            if (id.startsWith("article/")) {
                try {
                    final int aid = Integer.parseInt(id.substring(8));
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openRelatedArticle(aid);
                        }
                    });
                } catch (NumberFormatException ex) {
                    // ignore
                }
            }
        }

        void openRelatedArticle(int id) {
            if (listener != null) {
                listener.openArticle(id, "related");
            }
        }
    }
}
