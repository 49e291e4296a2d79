/*
 * Shows one article in a reader fragment and drives a floating audio player for it through the
 * application-wide AudioPlayerService. The service's LiveData playback status is observed and
 * mapped to PlaybackStateCompat values held in playbackState, which every playback control
 * branches on. onCreate reads the article and referrer from the intent and attaches the fragment.
 * It then either reconnects the controls to audio already playing this article or stops the
 * service, and it may show an interstitial, schedule collection auto-play and record analytics.
 * Selected text gets a custom action menu for translating, spoken through TextToSpeech, or
 * copying, while toolbar items handle share, like and reader settings pushed into the web view as
 * JavaScript.
 */
package vn.dalrarix.VOALearningEnglish.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.Task;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.library.materialdesigniconic.MaterialDesignIconic;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import ads.InterstitialAdController;
import androidx.lifecycle.Observer;
import app.analytics.Analytics;
import app.analytics.Referrer;
import app.logging.AppLogger;
import app.util.AndroidUtils;
import app.util.TextUtil;
import kotlin.Unit;
import io.realm.Realm;

import vn.dalrarix.VOALearningEnglish.DownloadManager;
import vn.dalrarix.VOALearningEnglish.MainApplication;
import vn.dalrarix.VOALearningEnglish.R;
import vn.dalrarix.VOALearningEnglish.fragments.ArticleViewFragment;
import vn.dalrarix.VOALearningEnglish.fragments.ReaderSettingsDialog;
import vn.dalrarix.VOALearningEnglish.data.models.Article;
import vn.dalrarix.VOALearningEnglish.model.CollectionItems;
import vn.dalrarix.VOALearningEnglish.services.AudioPlayerService;
import vn.dalrarix.VOALearningEnglish.ui.MenuBadge;
import vn.dalrarix.VOALearningEnglish.util.AppUtils;
import vn.dalrarix.VOALearningEnglish.services.AudioPlayer;

import static com.mikepenz.iconics.utils.IconicsConvertersKt.setColorRes;
import static com.mikepenz.iconics.utils.IconicsDrawableExtensionsKt.actionBar;

/**
 * All listener roles point back here, so seekbar drags, fragment events, settings dialog changes
 * and service status updates all end up in this activity's own state and views.
 */
public class ArticleViewActivity extends BaseViewerActivity
        implements
        SeekBar.OnSeekBarChangeListener,
        ArticleViewFragment.ArticleListener,
        ReaderSettingsDialog.ReaderSettingsListener,
        Observer<AudioPlayerService.PlaybackStatus> {

    /**
     * Opened in onCreate; auto_pronunciation is read there, and voice_speed later in onTtsInit.
     */
    private SharedPreferences prefs;
    protected ArticleViewFragment fragment;
    /**
     * Null when the intent carries no "article" extra; onCreate then returns before any player
     * wiring, so several methods below check it first.
     */
    private Article article;
    /**
     * Created only when auto_pronunciation is on, which is the default when the key is missing;
     * ttsReady turns true only after onTtsInit succeeds, and translateText speaks only when both
     * are set.
     */
    private TextToSpeech tts;
    private boolean ttsReady;
    /**
     * May be null; togglePlayback fetches it again from MainApplication before starting a new
     * playback.
     */
    private AudioPlayerService audioService;
    /**
     * Declared as Object because it holds either a framework ActionMode on Android 6.0+ or an
     * appcompat ActionMode below; non-null means the custom selection menu is already installed,
     * which stops it being set up twice.
     */
    private Object actionMode;
    /**
     * Local mirror of the service state. NONE makes togglePlayback start a new playback, PLAYING
     * makes it pause and PAUSED makes it resume; a STOPPED report from the service is stored as
     * NONE.
     */
    private int playbackState = PlaybackStateCompat.STATE_NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // show ad banner unless ads are disabled
        if (!mAdsDisabled) {
            // A null or blank remote value falls back to the built-in unit, so loadAdBanner has a
            // non-empty id on this path.
            mAdmobAdUnitId = FirebaseRemoteConfig.getInstance().getString("adunit_banner_article");
            if (mAdmobAdUnitId == null || mAdmobAdUnitId.trim().length() == 0) {
                mAdmobAdUnitId = "ca-app-pub-0000000000000000/0000000000";
            }
            loadAdBanner();
        }

        prefs = getSharedPreferences("voale.prefs", MODE_PRIVATE);
        // TextToSpeech initialises asynchronously; until onTtsInit runs, ttsReady stays false and
        // no speech is attempted.
        if (prefs.getBoolean("auto_pronunciation", true))
            tts = new TextToSpeech(this, this::onTtsInit);

        // Both extras are Serializable. Without an article the method returns right after the
        // fragment step, so no listeners, ads, auto-play or tracking are set up.
        article = (Article) getIntent().getSerializableExtra("article");
        Referrer referer = (Referrer) getIntent().getSerializableExtra("referrer");

        if (article != null) {
            AppUtils.setActionBarTitle(getSupportActionBar(), article.getTitle());

            fragment = ArticleViewFragment.newInstance(article);
            fragment.setListener(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
        } else
            return;


        // Seeds mIsLiked from membership in collection -2; updateLikeItem draws from it and
        // toggleLike keeps it in step.
        mIsLiked = CollectionItems.isInCollection(article, -2);

        audioService = MainApplication.getInstance().getAudioPlayerService();

        // bind play/pause action
        mPlayerPlayPause.setOnClickListener(this::onPlayPauseClick);

        // slider seekbar
        mPlayerSlider.setOnSeekBarChangeListener(this);

        // replay 5s
        mPlayerReplay5.setOnClickListener(this::onReplayClick);
        // playlist button
        mPlayerPlaylist.setOnClickListener(this::onPlaylistClick);

        // ctrl: previous
        mPlayerPlayPrev.setOnClickListener(this::onPreviousClick);

        // ctrl: next
        mPlayerPlayNext.setOnClickListener(this::onNextClick);

        // ctrl: playback speed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The stored speed is shown and can be cycled only on Jelly Bean and later; older
            // devices get a fixed 1.0 label and no click handler.
            setSpeedText(DownloadManager.getPlaybackSpeed(this), true);
            mPlayerPlaySpeed.setOnClickListener(this::onSpeedClick);

        } else { // sorry, not available
            setSpeedText(1.0f, false);
        }

        // /////////////// /////////////// ///////////////
        mPlayerDuration.setText(TextUtil.formatDuration(article.getDuration()));
        mPlayerPlayPause.setAnimation(null);
        // Play is enabled only with a positive duration and a non-empty audio URL, so an article
        // with audio but duration 0 stays disabled.
        if (article.getDuration() > 0 && article.getAudio() != null && article.getAudio().length() != 0) {
            mPlayerPlayPause.setEnabled(true);
        } else {
            mPlayerPlayPause.setEnabled(false);
        }

        playbackState = PlaybackStateCompat.STATE_NONE;
        // Reconnects only when the service is already on an article with the same id. If the
        // service or its current article is null, nothing runs and playbackState stays NONE.
        if (audioService != null && audioService.getCurrentArticle() != null)
        if (audioService.getCurrentArticle().getArticleId() == article.getArticleId()) {
            audioService.getPlaybackState().observe(this, this);

            mPlayerSlider.setEnabled(true);
            mPlayerSlider.setAlpha(1.0f);
            mPlayerReplay5.setEnabled(true);
            mPlayerReplay5.setAlpha(1.0f);

            AudioPlayer audioPlayer = audioService.getPlayer();
            if (audioPlayer != null) {
                // Slider max and progress are in milliseconds while the label is in seconds: a
                // position of 65000 ms shows as 65 s.
                mPlayerSlider.setMax(audioPlayer.getDuration());
                mPlayerSlider.setProgress(audioPlayer.getCurrentPosition());
                mPlayerProgress.setText(TextUtil.formatDuration(audioPlayer.getCurrentPosition() / 1000));

                // The state is derived from the player directly, because the LiveData observer may
                // not have delivered a value yet.
                playbackState = (audioPlayer.isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED);
                updatePlayerControls();
            }

            startProgressTimer();
        } else {
            // Another article was playing, so it is stopped and this screen starts from NONE.
            audioService.stopPlayback();
        }

        if (!mAdsDisabled) {
            InterstitialAdController interstitialAd = MainApplication.getInstance().getInterstitialAdController();
            // prepare runs on every open, while the ad is shown only when the controller allows it
            // and has one loaded.
            if (interstitialAd != null) interstitialAd.prepare();

            // When the counter allows an ad, audio that is already playing is paused first.
            if (interstitialAd != null && interstitialAd.canShow() && interstitialAd.isLoaded()) {
                // Pausing goes through togglePlayback, which from PLAYING calls pause on the
                // service.
                if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
                    togglePlayback();
                }
                interstitialAd.show(this, () -> Unit.INSTANCE);
            }
        }

        // inside a collection: start playback, or move on when there is no audio, unless the
        // user has left the screen by then
        if (collectionInfo != null) {
            // Auto-play or auto-skip waits 3 s and re-checks created and isFinishing when it
            // fires, so leaving the screen within that time cancels the effect.
            if (article.getAudio() != null && article.getAudio().trim().length() > 0) {
                (new Handler()).postDelayed(() -> {
                    if (created && !isFinishing()) togglePlayback();
                }, 3000);
            } else { // article has no audio
                (new Handler()).postDelayed(() -> {
                    // An article without audio is treated like a finished track, so
                    // onPlaybackStateChanged advances to the next collection item.
                    if (created && !isFinishing())
                        onPlaybackStateChanged(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT);
                }, 3000);
            }
        }

        // The article is saved into collection -4 unless it was opened from that collection
        // itself.
        if (collectionInfo == null || collectionInfo.getCollectionId() != -4) {
            article.saveToCollection(-4, true);
        }

        // tracking
        if (referer == null && collectionInfo != null) {
            // Without an explicit referrer, one is built from the collection: playlist id 12 gives
            // Referrer("playlist", "12"), otherwise the type is "collection".
            if (collectionInfo.isPlaylist())
                referer = new Referrer("playlist", String.valueOf(collectionInfo.getCollectionId()));
            else
                referer = new Referrer("collection", String.valueOf(collectionInfo.getCollectionId()));
        }
        // The same referrer, possibly still null, goes to both the analytics event and the
        // article's read tracking.
        Analytics.trackEvent("article", String.valueOf(article.getArticleId()), article.getTitle(), referer);
        article.trackRead(referer);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // not handling media key event here
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            // Media button intents are left to other handlers; any other new intent toggles
            // playback. getIntent is not updated here, so it still returns the launching intent.
            togglePlayback();
        }
    }

    /**
     * Returns null without an article; onStart and onStop check article before using it, so start
     * and end get equal actions built from title and cfUrl.
     */
    private Action buildIndexAction() {
        if (article == null) return null;

        return Actions.newView(
                article.getTitle(),
                article.getCfUrl()
        );
    }

    /**
     * Pushes name, cfUrl, cover and subtitle to Firebase App Indexing on each start; the task
     * result is only logged.
     */
    private void indexArticle() {
        if (article != null) {
            Indexable indexable = new Indexable.Builder()
                    .setName(article.getTitle())
                    .setUrl(article.getCfUrl())
                    .setImage(article.getCover())
                    .setDescription(article.getSubtitle()).build();

            Task<Void> task = FirebaseAppIndex.getInstance(this).update(indexable);
            task.addOnSuccessListener((Void aVoid) -> {
                AppLogger.info("App Indexing API: Successfully added article to index");
            });
            task.addOnFailureListener((Exception exception) -> {
                AppLogger.error("App Indexing API: Failed to add article to index. " + exception.getMessage());
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Crash log breadcrumb records which article id was open, or "(null)".
        Crashlytics.log("ArticleViewActivity started, id=" + (article == null ? "(null)" : article.getArticleId()));

        // article already loaded
        if (article != null) {
            // index to google appsearch
            indexArticle();

            // Opened here and closed in onStop with a freshly built action for the same title and
            // URL.
            FirebaseUserActions.getInstance(this).start(buildIndexAction());
        }
    }

    @Override
    public void onStop() {
        if (article != null) {
            FirebaseUserActions.getInstance(this).end(buildIndexAction());
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // clear sound
        if (tts != null) {
            // Errors while stopping the engine are ignored so that the fields are always reset and
            // the observer is still removed below.
            try {
                tts.stop();
                tts.shutdown();
            } catch (Exception e) {
            }
            tts = null;
            ttsReady = false;
        }

        // remove listener when leave activity
        if (audioService != null)
            audioService.getPlaybackState().removeObserver(this);
    }

    // user hit back button
    @Override
    public void onBackPressed() {
        // hide controls before going back
        if (mBottomRecyclerView.getVisibility() == View.VISIBLE && (int) mBottomRecyclerView.getTranslationY() == 0)
            hideControls();

        else
            super.onBackPressed();
    }

    // user quit activity
    @Override
    public void finish() {
        // end playback
        if (audioService != null) {
            // Stopping in finish ties playback to the user leaving this screen; onDestroy only
            // releases TTS and the observer.
            audioService.stopPlayback();
        }

        super.finish();
    }

    // ui changed, reposition ad banner
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The activity handles the change itself, so the old banner is removed and destroyed and a
        // new one is sized for the new width.
        super.onConfigurationChanged(newConfig);

        if (!mAdsDisabled) {
            if (adView != null) {
                mRootView.removeView(adView);
                adView.destroy();
            }
            loadAdBanner();
        }
    }

    private void loadAdBanner() {
        // The banner is centered horizontally just above the player controls.
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adParams.addRule(RelativeLayout.ABOVE, R.id.playerControls);

       adView = new AdView(this);
        DisplayMetrics displayMetrics = AndroidUtils.getDisplayMetrics();
        // Chooses size by width in dp: 1080 px at density 3.0 is 360 dp, giving BANNER; 1920 px at
        // density 2.0 is 960 dp, giving LEADERBOARD.
        if (displayMetrics.widthPixels / displayMetrics.density <= 720)
            adView.setAdSize(AdSize.BANNER);
        else adView.setAdSize(AdSize.LEADERBOARD);

        adView.setAdUnitId(mAdmobAdUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Rebuilds with the built-in unit only for non-network failures, while the
                // activity still exists, and when the current id lacks the ca-app-pub- prefix.
                if (errorCode != AdRequest.ERROR_CODE_NETWORK_ERROR &&
                        !mAdmobAdUnitId.startsWith("ca-app-pub-") &&
                        created) {
                    if (adView != null) {
                        mRootView.removeView(adView);
                        adView.destroy();
                        adView = null;
                    }
                   mAdmobAdUnitId = "ca-app-pub-0000000000000000/0000000000";
                    loadAdBanner();
                }
            }
        });

        mRootView.addView(adView, adParams);
        // Copies the controls' current offset so the banner lines up with them even when they are
        // partly hidden.
        adView.setTranslationY(mPlayerControls.getTranslationY());
        adView.loadAd(AppUtils.buildAdRequest());
    }

    // //////////////////////////////////
    // FLOATING PLAYER CONTROLS

    void onPlayPauseClick(View view) {
        // Click handlers only forward to the playback, seek and navigation helpers below.
        togglePlayback();
    }

    void onReplayClick(View view) {
        rewindFiveSeconds();
    }

    void onPlaylistClick(View view) {
        hidePlayerOverlay();
    }

    void onPreviousClick(View view) {
        // Previous and next open the neighbouring collection position, for example position 3
        // opens 2 or 4, and openItemAt then stops the current audio after a delay.
        openItemAt(collectionPosition - 1);
    }

    void onNextClick(View view) {
        openItemAt(collectionPosition + 1);
    }

    void onSpeedClick(View view) {
        changePlaybackSpeed();
    }

    /**
     * ttsReady is reset first, so a failed init or a throwing setLanguage or setSpeechRate leaves
     * speech off. The rate comes from voice_speed, default 1.0.
     */
    void onTtsInit(int status) {
        ttsReady = false;
        if (status == TextToSpeech.SUCCESS) {
            try {
                tts.setLanguage(Locale.US);
                tts.setSpeechRate(prefs.getFloat("voice_speed", 1f));
                ttsReady = true;
            } catch (Exception e) {}
        }
    }

    // ////////////////////////////////////////////////////////////
    // TOP TOOLBAR

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Settings and share icons are tinted white for the action bar; the like item is built by
        // updateLikeItem.
        getMenuInflater().inflate(R.menu.article_menu, menu);

        IconicsDrawable settingsIcon = new IconicsDrawable(this, MaterialDesignIconic.Icon.gmi_tune);
        setColorRes(settingsIcon, R.color.md_white_1000);
        menu.findItem(R.id.menu_settings).setIcon(actionBar(settingsIcon));

        IconicsDrawable shareIcon = new IconicsDrawable(this, MaterialDesignIconic.Icon.gmi_share);
        setColorRes(shareIcon, R.color.md_white_1000);
        menu.findItem(R.id.menu_share).setIcon(actionBar(shareIcon));

        updateLikeItem(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rebuilt on each menu preparation, so supportInvalidateOptionsMenu after toggleLike
        // redraws the heart and count.
        updateLikeItem(menu);
        return true;
    }

    private void updateLikeItem(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_like);
        if (item != null && article != null) {
            IconicsDrawable icon = new IconicsDrawable(this,
                            mIsLiked ? MaterialDesignIconic.Icon.gmi_favorite :
                            MaterialDesignIconic.Icon.gmi_favorite_outline);
            setColorRes(icon, R.color.md_white_1000);
            actionBar(icon);

            // The count becomes the badge text, for example 3 shows "3", and 0 or less passes null
            // for the badge.
            int likesCount = CollectionItems.getLikeCount(article);
            MenuBadge.setBadge(this, item, icon,
                    likesCount > 0 ? String.valueOf(likesCount) : null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch still falls through to super, whose return value is passed back.
        if (item.getItemId() == R.id.menu_share) {
            shareArticle();

        } else if (item.getItemId() == R.id.menu_like) {
            toggleLike();

        } else if (item.getItemId() == R.id.menu_settings) {
            showReaderSettings();

        }
        return super.onOptionsItemSelected(item);
    }

    private void shareArticle() {
        if (article != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, article.getTitle());
            // A non-blank branch link is preferred over cfUrl, and the shared text reads "Title:
            // url".
            String url = (article.getBranchLink() != null &&
                    article.getBranchLink().trim().length() > 0 ?
                    article.getBranchLink() : article.getCfUrl());
            sendIntent.putExtra(Intent.EXTRA_TEXT, article.getTitle() + ": " + url);

            // share intent
            try {
                // If no chooser can be started, a toast is shown instead of crashing.
                startActivityForResult(Intent.createChooser(sendIntent, "Share via..."), 1000);
            } catch (Exception e) {
                Toast.makeText(this, "Error happened! Please try again later.", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void toggleLike() {
        if (article == null) return;

        // The flag is flipped before the collection call, and the menu is invalidated so the icon
        // and badge are redrawn.
        if (!mIsLiked) { // like
            mIsLiked = true;
            CollectionItems.handleLike(article);
            supportInvalidateOptionsMenu();

        } else { // unlike
            mIsLiked = false;
            CollectionItems.handleUnlike(article);
            supportInvalidateOptionsMenu();
        }
    }

    private void showReaderSettings() {
        ReaderSettingsDialog settingsDlg = new ReaderSettingsDialog();
        settingsDlg.setListener(this);
        // Shown only while created; exceptions from showing, such as after state has been saved,
        // are swallowed.
        if (created) try {
            settingsDlg.show(getSupportFragmentManager(), "reader_settings_fragment");
        } catch (Exception e) {}
    }

    // //////////////////////////////////////////////////////////////////
    // // WHEN USER HAS SELECTED SOME TEXT
    // // framework action mode on Android 6.0+, support action mode below
    @Override
    public void onActionModeStarted(ActionMode mode) {
        // Framework modes are taken only on Android 6.0+, and only the first while none is held;
        // older versions go through onSupportActionModeStarted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && actionMode == null) {
            actionMode = mode;
            setupActionModeMenu(mode.getMenu());
        }
        super.onActionModeStarted(mode);
    }

    private void setupActionModeMenu(Menu menu) {
        // Clearing removes the system's default selection items so only translate and copy remain.
        menu.clear();
        getMenuInflater().inflate(R.menu.article_actionmode, menu);

        // translate to user's locale language
        MenuItem translate = menu.findItem(R.id.menu_translate);
        IconicsDrawable translateIcon = new IconicsDrawable(this, MaterialDesignIconic.Icon.gmi_translate);
        setColorRes(translateIcon, R.color.md_white_1000);
        translate.setIcon(actionBar(translateIcon));
        // Both listeners return true so the click is consumed here and does not reach the system's
        // default handling.
        translate.setOnMenuItemClickListener(this::onTranslateItemClick);

        // copy text
        MenuItem copy = menu.findItem(R.id.menu_copy);
        IconicsDrawable copyIcon = new IconicsDrawable(this, MaterialDesignIconic.Icon.gmi_copy);
        setColorRes(copyIcon, R.color.md_white_1000);
        copy.setIcon(actionBar(copyIcon));
        copy.setOnMenuItemClickListener(this::onCopyItemClick);
    }

    boolean onTranslateItemClick(MenuItem menuItem) {
        dispatchMenuAction(menuItem);
        return true;
    }

    boolean onCopyItemClick(MenuItem menuItem) {
        dispatchMenuAction(menuItem);
        return true;
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        // Clearing the field lets the next text selection install the custom menu again.
        actionMode = null;
        super.onActionModeFinished(mode);
    }

    @Override
    public void onSupportActionModeStarted(androidx.appcompat.view.ActionMode mode) {
        // Mirror of the framework path for versions below Android 6.0, storing the appcompat mode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && actionMode == null) {
            actionMode = mode;
            setupActionModeMenu(mode.getMenu());
        }
        super.onSupportActionModeStarted(mode);
    }

    @Override
    public void onSupportActionModeFinished(androidx.appcompat.view.ActionMode mode) {
        actionMode = null;
        super.onSupportActionModeFinished(mode);
    }

    /**
     * Translate and copy read the selection asynchronously; any other item only closes the mode.
     */
    public void dispatchMenuAction(MenuItem item) {
        if (item.getItemId() == R.id.menu_translate) {
            translateSelection();

        } else if (item.getItemId() == R.id.menu_copy) {
            copySelection();

        } else { // any other item closes the action mode
            finishActionMode();
        }
    }

    /**
     * Finishes whichever mode type is stored; a framework mode is finished only on Android 6.0+,
     * matching where it was captured.
     */
    private void finishActionMode() {
        if (actionMode != null) {
            if ((actionMode instanceof ActionMode) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                ((ActionMode) actionMode).finish();
            else if (actionMode instanceof androidx.appcompat.view.ActionMode)
                ((androidx.appcompat.view.ActionMode) actionMode).finish();
        }
    }

    /**
     * Selection text arrives asynchronously from the web view, and nothing happens without a
     * fragment or web view.
     */
    private void translateSelection() {
        if (fragment != null && fragment.getWebView() != null)
            AppUtils.getSelectedText(fragment.getWebView(), (result) -> {
                translateText(result);
            });
    }

    /**
     * The action mode is closed before the empty check, so even an empty selection dismisses the
     * menu.
     */
    void translateText(String result) {
        if (actionMode != null) finishActionMode();
        // After this check, each run of the two-character sequence backslash-n becomes a single
        // space before speaking.
        if (result == null || result.length() == 0) return;

        // text to speech
        result = result.replaceAll("(\\\\n)+", " ");
        if (ttsReady && tts != null) try {
            // QUEUE_FLUSH drops any earlier utterance, so only the latest selection is spoken.
            tts.speak(result, TextToSpeech.QUEUE_FLUSH, null);
        } catch (Exception e) {}

        // Only spaces are encoded: "hello world" becomes hello%20world, and the URL ends with
        // #en/, the user's language code from AppUtils, a slash and that text.
        result = result.replace(" ", "%20");
        String url = "https://translate.google.com/m/translate#en/" + AppUtils.getLanguageCode(this) + "/" + result;
        // Passing false always opens the page in the popup WebViewActivity.
        openLink(url, false);
    }

    private void copySelection() {
        if (fragment != null && fragment.getWebView() != null) {
            AppUtils.getSelectedText(fragment.getWebView(), (result) -> {
                copyText(result);
            });
        }
    }

    // /////////////////////
    // COPY TEXT

    void copyText(String result) {
        // Closes the mode first, then ignores empty selections, as translateText does.
        if (actionMode != null) finishActionMode();
        if (result == null || result.length() == 0) return;

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The selection is used as both the clip label and its text.
            ClipData clip = ClipData.newPlainText(result, result);
            clipboard.setPrimaryClip(clip);
        } else clipboard.setText(result);
    }

    // ///////////////////////////////////
    // // MEDIA PLAYBACK FOR CURRENT ARTICLE

    private void togglePlayback() {
        // Articles without an audio URL ignore play requests entirely.
        if (article == null ||
            article.getAudio() == null ||
            article.getAudio().trim().length() == 0) return;

        // From NONE the spinner is shown at once, before the service reports CONNECTING, and the
        // observer is attached before playback starts.
        if (playbackState == PlaybackStateCompat.STATE_NONE) {
            playbackState = PlaybackStateCompat.STATE_CONNECTING;
            updatePlayerControls();

            if (audioService == null)
                audioService = MainApplication.getInstance().getAudioPlayerService();

            if (audioService != null) {
                audioService.getPlaybackState().observe(this, this);

                // Within a collection the local item list and position are handed over; otherwise
                // the article plays alone with position -1.
                if (collectionInfo != null && collectionPosition >= 0)
                    audioService.playArticle(article,
                            (List) collectionInfo.getLocalItems(true),
                            collectionPosition);
                else
                    audioService.playArticle(article, null, -1);
            }

        } else if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
            // Pause and resume only command the service; playbackState changes when the service's
            // status comes back through onChanged.
            audioService.pause();
        } else if (playbackState == PlaybackStateCompat.STATE_PAUSED) {
            audioService.play();
        }
    }

    private void updatePlayerControls() {
        // CONNECTING swaps the button for the spinner; any state other than PLAYING, including
        // NONE and PAUSED, shows the play icon.
        if (playbackState == PlaybackStateCompat.STATE_CONNECTING) {
            mPlayerPlayPause.setVisibility(View.INVISIBLE);
            mPlayerProgressBar.setVisibility(View.VISIBLE);

        } else if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
            mPlayerPlayPause.setImageResource(R.drawable.ic_pause_circle_white_48dp);
            mPlayerPlayPause.setVisibility(View.VISIBLE);
            mPlayerProgressBar.setVisibility(View.INVISIBLE);

        } else { // play icon
            mPlayerPlayPause.setImageResource(R.drawable.ic_play_circle_white_48dp);
            mPlayerPlayPause.setVisibility(View.VISIBLE);
            mPlayerProgressBar.setVisibility(View.INVISIBLE);
        }
    }
    
    // The service's playback status, as the player state the controls follow.
    @Override
    public void onChanged(AudioPlayerService.PlaybackStatus status) {
        // Maps service statuses one to one, and any other status is handled as STOPPED, which
        // becomes NONE.
        switch (status) {
            case CONNECTING: onPlaybackStateChanged(PlaybackStateCompat.STATE_CONNECTING); break;
            case PLAYING: onPlaybackStateChanged(PlaybackStateCompat.STATE_PLAYING); break;
            case PAUSED: onPlaybackStateChanged(PlaybackStateCompat.STATE_PAUSED); break;
            case SKIPPING_TO_NEXT: onPlaybackStateChanged(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT); break;
            case SKIPPING_TO_PREVIOUS: onPlaybackStateChanged(PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS); break;
            default: onPlaybackStateChanged(PlaybackStateCompat.STATE_STOPPED);
        }
    }

    /**
     * Ignored until the activity is created. Both skip handling and PAUSED call updateProgress
     * before playbackState is assigned, so when coming from PLAYING it still sees PLAYING and
     * records the final position.
     */
    public void onPlaybackStateChanged(int newState) {
        if (!created) return;

        if (newState == PlaybackStateCompat.STATE_SKIPPING_TO_NEXT) {
            updateProgress();

            // detect playlist
            if (items != null) {
                showPlaylist();

                // With 5 items at position 4, 5 <= 5 means the last item, so playback just rests
                // as PAUSED; otherwise input is locked, the spinner shows and the next item opens
                // after 1 s.
                if (items.size() <= collectionPosition + 1) {
                    newState = PlaybackStateCompat.STATE_PAUSED;
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    inputLocked = true;
                    (new Handler()).postDelayed(() -> onPlaybackComplete(),
                            1000);
                    newState = PlaybackStateCompat.STATE_PAUSED;
                }
            } else newState = PlaybackStateCompat.STATE_PAUSED;

        } else if (newState == PlaybackStateCompat.STATE_PLAYING) {
            // Playing re-enables the slider and replay button and restarts the refresh timer.
            mPlayerSlider.setEnabled(true);
            mPlayerSlider.setAlpha(1.0f);
            mPlayerReplay5.setEnabled(true);
            mPlayerReplay5.setAlpha(1.0f);
            startProgressTimer();

        } else if (newState == PlaybackStateCompat.STATE_STOPPED) {
            // A stop cancels the timer and resets the slider, and NONE makes the next toggle start
            // a fresh playback.
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }

            mPlayerSlider.setProgress(0);
            newState = PlaybackStateCompat.STATE_NONE;

        } else if (newState == PlaybackStateCompat.STATE_PAUSED) {
            updateProgress();
        }

        playbackState = newState;
        updatePlayerControls();
    }

    /**
     * Opens the next position, which also schedules stopping the current audio.
     */
    void onPlaybackComplete() {
        openItemAt(collectionPosition + 1);
    }

    // //////////////////////////////////////////////
    // HANDLE MEDIA SLIDER PROGRESS

    private void startProgressTimer() {
        // Any earlier timer is cancelled so only one refresh loop runs. It starts at once and
        // repeats every 500 ms on the Timer thread, handing each tick to the UI thread.
        if (progressTimer != null)
            progressTimer.cancel();
        progressTimer = new Timer("MediaTimer");
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(this::updateProgress);
            }

            void updateProgress() {
                ArticleViewActivity.this.updateProgress();
            }
        }, 0, 500 /* refresh every 0.5s */);
    }

    /**
     * Updates only while PLAYING with a player. The max is re-read each tick, labels are in whole
     * seconds, and any exception from the player is swallowed.
     */
    private void updateProgress() {
        AudioPlayer player = audioService.getPlayer();
        if (playbackState == PlaybackStateCompat.STATE_PLAYING &&
                player != null) {

            mPlayerSlider.setMax(player.getDuration());
            try {
                // move slider
                mPlayerSlider.setProgress(player.getCurrentPosition());
                // show duration
                mPlayerDuration.setText(TextUtil.formatDuration(player.getDuration() / 1000));
                // Caps the shown position at the article's duration: duration 180 s with position
                // 181500 ms gives 181, shown as 180.
                int time = Math.min(article.getDuration(), player.getCurrentPosition() / 1000);
                mPlayerProgress.setText(TextUtil.formatDuration(time));

            } catch (Exception e) {}
        }
    }

    // //////////////////////////////////////////////
    // SEEKBAR CALLBACKS

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek, so the timer's setProgress calls don't send the player back;
        // progress is in milliseconds, matching setMax.
        if (fromUser) {
            AudioPlayer player = audioService.getPlayer();
            if (player != null) {
                try {
                    player.seekTo(progress);
                } catch (Exception exception) {
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // replay 5 seconds
    private void rewindFiveSeconds() {
        // Goes back 5000 ms, clamped at 0: 12000 ms seeks to 7000 and shows 7 s, while 3200 ms
        // seeks to 0. Failures, including a missing player, are swallowed.
        AudioPlayer player = audioService.getPlayer();
        try {
            int seek = player.getCurrentPosition() - 5000;
            if (seek < 0) seek = 0;
            player.seekTo(seek);
            mPlayerSlider.setProgress(seek);
            mPlayerProgress.setText(TextUtil.formatDuration(seek / 1000));

        } catch (Exception e) {}
    }

    // ////////////////////////////
    // PLAYBACK SPEED CONTROL

    private void changePlaybackSpeed() {
        // Cycles in 0.25 steps and wraps above 2.0: 1.75 gives 2.0, while 2.0 gives 2.25, which
        // becomes 0.5. The new value is stored before being applied.
        float oldSpeed = DownloadManager.getPlaybackSpeed(this);
        float newSpeed = (float) (oldSpeed + 0.25);

        if (newSpeed > 2.0f)
            newSpeed = 0.5f;

        setSpeedText(newSpeed, true);
        DownloadManager.setPlaybackSpeed(this, newSpeed);

        // change speed in realtime
        if (audioService != null) {
            AudioPlayer player = audioService.getPlayer();
            // Applied live only to a prepared player that is PLAYING or PAUSED; otherwise only the
            // stored value and the label change.
            if (player != null && player.isPrepared() &&
                    ( playbackState == PlaybackStateCompat.STATE_PLAYING ||
                            playbackState == PlaybackStateCompat.STATE_PAUSED)) {
                try {
                    player.setPlaybackParams(player.getPlaybackParams().setSpeed(newSpeed));
                    // a new speed starts a paused player: pause it again
                    if (playbackState == PlaybackStateCompat.STATE_PAUSED)
                        player.pause();
                } catch (Exception e) {}
            }
        }
    }

    // ///////////////////////
    // FLOATING PLAYER

    private void hidePlayerOverlay() {
        // Dims the article to 38% opacity over 300 ms while the playlist is shown.
        mFragmentView.animate()
                .alpha(0.38f)
                .setDuration(300)
                .start();
        showPlaylist();
    }

    /**
     * The base class opens the item first; the current audio is stopped 1 s later, and only when a
     * service is held.
     */
    @Override
    protected void openItemAt(int position) {
        super.openItemAt(position);

        if (audioService != null)
            (new Handler()).postDelayed(this::stopPlayback, 1000);
    }

    // stop the current playback
    void stopPlayback() {
        // Runs from the delayed handler in openItemAt, which checked audioService when it was
        // scheduled.
        audioService.stopPlayback();
    }

    // ///////////////////////
    // READER INTERFACE

    @Override
    public void onThemeChanged(String theme) {
        // Calls the page's setBackground script with the theme inserted between quotes, so "dark"
        // gives javascript:setBackground('dark').
        String javascriptCommand = "javascript:setBackground('" + theme + "')";
        if (fragment != null && fragment.getWebView() != null) {
            fragment.getWebView().loadUrl(javascriptCommand);
        }
    }

    @Override
    public void onTextSizeChanged(int size) {
        // The size is sent as a percentage, so 120 gives setTextSize('120%').
        String javascriptCommand = "javascript:setTextSize('" + size + "%')";
        if (fragment != null && fragment.getWebView() != null) {
            fragment.getWebView().loadUrl(javascriptCommand);
        }
    }

    @Override
    public void onScrolled(float amount) {
        // Scrolls between -50 and 50 leave the controls as they are.
        if (amount > 50) { // // hide controls when scroll down
            hideControls();

        } else if (amount < -50) { // show controls when scroll up
            showControls();
        }
    }

    @Override
    public void openLink(String url, boolean useCustomTabs) {
        // use custom tabs when requested and available, otherwise the popup web view
        if (useCustomTabs && AndroidUtils.isCustomTabsSupported(this)) {
            // Custom tabs are used only when asked for and supported; otherwise the popup
            // WebViewActivity opens the URL.
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.addDefaultShareMenuItem();
            builder.setToolbarColor(0xFF2196F3);
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(this, Uri.parse(url));
        } else {
            Intent popupIntent = new Intent(this, WebViewActivity.class);
            popupIntent.putExtra("url", url);
            popupIntent.putExtra("mode", "popup");
            startActivity(popupIntent);
        }
    }

    @Override
    public void openArticle(int id, String referType) {
        // Playback stops before leaving, even if the target article turns out not to be found.
        if (audioService != null)
            audioService.stopPlayback();

        // update ui
        Article target = Realm.getDefaultInstance().where(Article.class).equalTo("articleId", id).findFirst();
        // The referrer names the current article, so opening id 7 from article 42 records
        // "article::42". A locally stored target opens at once.
        Referrer referrer = new Referrer(referType, "article::" + article.getArticleId());
        if (target != null) {
            target.openReader(this, referrer);

        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            // Missing locally, the article is fetched from Parse, cache first and then network,
            // with the progress bar shown meanwhile.
            Article.findFromParseInBackground(id, ParseQuery.CachePolicy.CACHE_ELSE_NETWORK, (ParseObject result, ParseException e) -> {
                // The callback is ignored if the activity is gone; an error or an empty result only
                // hides the progress.
                if (!created) return;
                mProgressBar.setVisibility(View.GONE);
                if (e != null || result == null) return;
                Article loaded = Article.fromParseObject(result);
                loaded.openReader(this, referrer);
            });
        }
    }
}
