/*
 * Plays one video full screen inside a fragment and runs the overlay controls, banner and
 * interstitial ads, like button, related-video playlist and app-index tracking around it. onCreate
 * reads the video and referrer from the intent, attaches the fragment and registers this activity
 * as its playback listener. The controls stay disabled until onVideoPrepared enables them, takes
 * audio focus and starts a 500 ms timer. That timer keeps the slider and time label in step and
 * hides idle controls. Button taps and audio-focus changes go through onClick, while slider drags
 * seek the VideoView directly. On completion playback either advances through the current
 * collection or rewinds and offers related videos loaded in the background.
 */
package vn.dalrarix.VOALearningEnglish.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ads.InterstitialAdController;
import app.analytics.Analytics;
import app.analytics.Referrer;
import app.logging.AppLogger;
import app.util.AndroidUtils;
import app.util.TextUtil;
import kotlin.Unit;

import vn.dalrarix.VOALearningEnglish.R;
import vn.dalrarix.VOALearningEnglish.MainApplication;
import vn.dalrarix.VOALearningEnglish.manager.ParseCacheManager;
import vn.dalrarix.VOALearningEnglish.fragments.VideoViewFragment;
import vn.dalrarix.VOALearningEnglish.model.CollectionItems;
import vn.dalrarix.VOALearningEnglish.data.models.Video;
import vn.dalrarix.VOALearningEnglish.ui.MenuBadge;
import vn.dalrarix.VOALearningEnglish.util.AppUtils;

import static com.mikepenz.iconics.utils.IconicsConvertersKt.setColorRes;
import static com.mikepenz.iconics.utils.IconicsDrawableExtensionsKt.actionBar;

public class VideoViewActivity extends BaseViewerActivity
        implements AudioManager.OnAudioFocusChangeListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        VideoViewFragment.VideoPlaybackListener {
    /**
     * Read from the "video" intent extra; when it is null, onCreate stops early and every method
     * that touches it checks for null first.
     */
    private Video video;
    /**
     * Set on the first onVideoPrepared call only, so the one-time setup there runs once;
     * audio-focus handling is ignored until it is true.
     */
    private boolean prepared;
    /**
     * Wall-clock millis of the last tap, slider drag or preparation; updateProgressUi hides the
     * controls once more than 5000 ms have passed since then.
     */
    private long lastInteractionTime;
    private AudioManager audioManager;
    /**
     * Starts as an empty list when loading begins and is replaced only by a non-empty query
     * result.
     */
    private List<Video> relatedVideos;
    private VideoViewFragment videoFragment;
    /**
     * Set when an interstitial is shown in onCreate, so that onVideoPrepared simulates a
     * play/pause tap once the video is ready.
     */
    boolean playAfterAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window flags are applied before super.onCreate; mRootView and the other player
        // views are used only after that call.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        mRootView.setBackgroundColor(Color.BLACK);
        // 0xAA000000 is ARGB black with alpha 0xAA (170 of 255), so the bars stay partly
        // see-through over the video.
        mAppbar.setBackgroundColor(0xAA000000);
        mToolbar.setBackgroundColor(0xAA000000);
        mPlayerControls.setBackgroundColor(0xAA000000);

        // Assigned before the null-video return below, so onDestroy can always give back audio
        // focus.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (!mAdsDisabled) {
            // retrieve ad unit id from Firebase Remote Config
            mAdmobAdUnitId = FirebaseRemoteConfig.getInstance().getString("adunit_banner_video");
            // An empty or blank Remote Config value falls back to the built-in id.
            if (mAdmobAdUnitId == null || mAdmobAdUnitId.trim().length() == 0) {
                mAdmobAdUnitId = "ca-app-pub-0000000000000000/0000000000";
            }

            setupAdBanner();
        }

        video = (Video) getIntent().getSerializableExtra("video");
        Referrer analyticsEvent = (Referrer) getIntent().getSerializableExtra("referrer");

        // Without a video, none of the fragment, listeners, related-video loading or analytics are
        // set up.
        if (video == null) return;

        AppUtils.setActionBarTitle(getSupportActionBar(), video.getTitle());
        videoFragment = VideoViewFragment.newInstance(video);
        videoFragment.setListener(this);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, videoFragment).commit();

        // Membership in collection -2 decides the initial like state shown by updateLikeIcon.
        mIsLiked = CollectionItems.isInCollection(video, -2);

        mRootView.setOnClickListener(this);
        mPlayerPlayPause.setOnClickListener(this);
        mPlayerSlider.setOnSeekBarChangeListener(this);
        mPlayerReplay5.setOnClickListener(this);
        mPlayerPlaylist.setOnClickListener(this);

        mPlayerPlayPrev.setOnClickListener(view -> onPrevButtonClick(view));
        mPlayerPlayNext.setOnClickListener(view -> onNextButtonClick(view));

        mPlayerDuration.setText(TextUtil.formatDuration(video.getDuration()));
        // Play/pause stays disabled and dimmed to 38% alpha, with the spinner shown, until
        // onVideoPrepared enables it.
        mPlayerPlayPause.setEnabled(false);
        mPlayerPlayPause.setAlpha(0.38f);
        mProgressBar.setVisibility(View.VISIBLE);

        if (!mAdsDisabled) {
            InterstitialAdController interstitialAd = MainApplication.getInstance().getInterstitialAdController();
            if (interstitialAd != null) interstitialAd.prepare();

            // The interstitial is shown only when the view counter allows it and the ad has
            // already loaded.
            if (interstitialAd != null && interstitialAd.canShow() && interstitialAd.isLoaded()) {
                playAfterAd = true;
                interstitialAd.show(this, () -> Unit.INSTANCE);
            }
        }

        // Related videos are fetched only when the player was not opened from a collection;
        // otherwise onVideoCompleted walks the collection items.
        if (collectionInfo == null) {
            loadRelatedVideos();
        }

        // The video is saved to collection -4 unless it is being played from that same collection.
        if (collectionInfo == null || collectionInfo.getCollectionId() != -4) {
            video.saveToCollection(-4, true);
        }

        // log
        if (analyticsEvent == null && collectionInfo != null) {
            if (collectionInfo.isPlaylist()) {
                analyticsEvent = new Referrer("playlist", String.valueOf(collectionInfo.getCollectionId()));
            } else {
                analyticsEvent = new Referrer("collection", String.valueOf(collectionInfo.getCollectionId()));
            }
        }

        Analytics.trackEvent("video", String.valueOf(video.getVideoId()), video.getTitle(), analyticsEvent);
        video.trackWatch(analyticsEvent);
    }

    /**
     * Both buttons move one step through the current collection via openItemAt; no bounds check
     * happens here.
     */
    void onPrevButtonClick(View view) {
        openItemAt(collectionPosition - 1);
    }

    void onNextButtonClick(View view) {
        openItemAt(collectionPosition + 1);
    }

    private Action buildIndexAction() {
        // Returns null without a video; onStart and onStop only call it after checking video.
        if (video == null) return null;
        return Actions.newView(
                video.getTitle(),
                video.getVideoUrl());
    }

    private void addToAppIndex() {
        if (video != null) {
            Indexable indexable =
                    new Indexable.Builder()
                            .setName(video.getTitle())
                            .setUrl(video.getVideoUrl())
                            .setImage(video.getCover())
                            .setDescription(video.getSubtitle())
                            .build();

            // The index update runs asynchronously, and its outcome is only logged.
            Task<Void> task = FirebaseAppIndex.getInstance(this).update(indexable);
            task.addOnSuccessListener(result ->
                    AppLogger.info("App Indexing API: Successfully added video to index"));
            task.addOnFailureListener(exception ->
                    AppLogger.error("App Indexing API: Failed to add video to index. " + exception.getMessage()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // track log
        Crashlytics.log("VideoViewActivity started, id="
                + (video == null ? "(null)" : video.getVideoId()));

        // add to app index
        if (video != null) {
            addToAppIndex();
            // Paired with the end call in onStop on an action rebuilt from the same title and URL.
            FirebaseUserActions.getInstance(this).start(buildIndexAction());
        }
    }

    @Override
    public void onStop() {
        if (video != null) {
            FirebaseUserActions.getInstance(this).end(buildIndexAction());
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The audio focus taken when the video prepared is given back on leaving.
        audioManager.abandonAudioFocus(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A translationY of 0 means the playlist is fully slid in, so Back closes it instead of
        // leaving the activity.
        if (mBottomRecyclerView.getVisibility() == View.VISIBLE &&
                (int) mBottomRecyclerView.getTranslationY() == 0) {
            hideControls();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // re-center playlist
        if (mBottomRecyclerView.getVisibility() == View.VISIBLE) {
            // The width is captured before the new layout; the listener waits for a layout pass
            // where the width has changed, unregisters itself, and only then re-centers the
            // playlist.
            int width = mBottomRecyclerView.getWidth();
            (mBottomRecyclerView.getViewTreeObserver()).addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (width != mBottomRecyclerView.getWidth()) {
                                (mBottomRecyclerView.getViewTreeObserver())
                                        .removeGlobalOnLayoutListener(this);
                                centerPlaylist();
                            }
                        }
                    }
            );
        }

        if (!mAdsDisabled) {
            // The banner is rebuilt because its size is chosen from the screen width, which may
            // have changed with the orientation.
            if (adView != null) {
                mRootView.removeView(adView);
                adView.destroy();
            }

            setupAdBanner();
            // In controls state 1 the new banner is moved up by the app bar height, matching that
            // layout.
            if (controlsState == 1) adView.setTranslationY(-mAppbar.getHeight());
        }
    }

    private void setupAdBanner() {
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerParams.addRule(RelativeLayout.BELOW, R.id.app_bar);

        adView = new AdView(this);
        DisplayMetrics metrics = AndroidUtils.getDisplayMetrics();
        float widthPixels = metrics.widthPixels;
        float density = metrics.density;
        // Width in dp decides the size: 1080 px at density 3 is 360 dp, giving BANNER, while 2560
        // px at density 2 is 1280 dp, giving LEADERBOARD.
        if ((widthPixels / density) <= 720.0f) {
            adView.setAdSize(AdSize.BANNER);
        } else {
            adView.setAdSize(AdSize.LEADERBOARD);
        }
        adView.setAdUnitId(mAdmobAdUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The banner is torn down and rebuilt with the built-in id only when the error is
                // not a network error, the current id lacks the "ca-app-pub-" prefix and the
                // activity is still created.
                if (errorCode != AdRequest.ERROR_CODE_NETWORK_ERROR &&
                        !mAdmobAdUnitId.startsWith("ca-app-pub-") && created) {
                    if (adView != null) {
                        mRootView.removeView(adView);
                        adView.destroy();
                        adView = null;
                    }

                    mAdmobAdUnitId = "ca-app-pub-0000000000000000/0000000000";
                    setupAdBanner();
                }
            }
        });
        mRootView.addView(adView, bannerParams);
        adView.loadAd(AppUtils.buildAdRequest());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video_menu, menu);

        // The outline icon is set first; updateLikeIcon then replaces it according to mIsLiked and
        // adds the like-count badge.
        IconicsDrawable likeIcon = new IconicsDrawable(this, MaterialDesignIconic.Icon.gmi_favorite_outline);
        setColorRes(likeIcon, R.color.md_white_1000);
        (menu.findItem(R.id.menu_like)).setIcon(actionBar(likeIcon));
        updateLikeIcon(menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateLikeIcon(menu);
        // Runs again after each supportInvalidateOptionsMenu call, so the heart and badge follow
        // toggleLike.
        return true;
    }

    private void updateLikeIcon(Menu menu) {
        MenuItem likeMenuItem = menu.findItem(R.id.menu_like);
        if (likeMenuItem != null && video != null) {
            IconicsDrawable drawable = new IconicsDrawable(this,
                    mIsLiked ? MaterialDesignIconic.Icon.gmi_favorite :
                            MaterialDesignIconic.Icon.gmi_favorite_outline);
            setColorRes(drawable, R.color.md_white_1000);
            actionBar(drawable);
            int likeCount = CollectionItems.getLikeCount(video);
            // A count of zero passes null as the badge text, so no number is shown.
            MenuBadge.setBadge(this, likeMenuItem, drawable,
                    likeCount > 0 ? String.valueOf(likeCount) : null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_like) {
            toggleLike();
        }
        return super.onOptionsItemSelected(item);
    }

    private void toggleLike() {
        if (video == null) return;

        // The flag is flipped before the menu is invalidated, because updateLikeIcon reads
        // mIsLiked to choose the icon.
        if (!mIsLiked) {
            mIsLiked = true;
            CollectionItems.handleLike(video);
            supportInvalidateOptionsMenu();
        } else {
            mIsLiked = false;
            CollectionItems.handleUnlike(video);
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored while the spinner shows (loading or auto-advance) or input is locked
        // before the next video opens.
        if (mProgressBar.getVisibility() == View.VISIBLE || inputLocked) {
            return;
        }

        lastInteractionTime = System.currentTimeMillis();

        // The VideoView may not exist yet, so controls do nothing until it does.
        if (videoFragment == null || videoFragment.getVideoView() == null) return;

        VideoView videoView = videoFragment.getVideoView();

        if (view == mRootView) {
            toggleControls();
        } else if (view == mPlayerPlayPause) {
            if (videoView.isPlaying()) {
                // A playing video that cannot pause is left as it is, and the icon is not changed.
                if (videoView.canPause()) {
                    videoView.pause();
                    mPlayerPlayPause.setImageResource(R.drawable.ic_play_circle_white_48dp);
                }
            } else {
                videoView.start();
                mPlayerPlayPause.setImageResource(R.drawable.ic_pause_circle_white_48dp);
            }
        } else if (view == mPlayerReplay5) {
            // Jumps back 5 s and clamps at the start, e.g. 3200 ms minus 5000 gives -1800, which
            // becomes 0.
            int seekTo = videoView.getCurrentPosition() - 5000;
            if (seekTo < 0) seekTo = 0;
            videoView.seekTo(seekTo);
            updateProgressUi();
        } else if (view == mPlayerPlaylist) {
            showPlaylist();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Slider values are milliseconds because the max is the media duration; 83500 shows as 83
        // seconds. Programmatic updates from the timer are skipped here, so they don't seek.
        if (fromUser) {
            lastInteractionTime = System.currentTimeMillis();
            mPlayerProgress.setText(TextUtil.formatDuration(progress / 1000));
            if (videoFragment.getVideoView() != null) {
                videoFragment.getVideoView().seekTo(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The timer is stopped while dragging so its 500 ms updates don't pull the thumb back
        // under the finger.
        progressTimer.cancel();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        startProgressTimer();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Negative focus values are losses and positive ones are gains; both act only after
        // preparation and while the related playlist is hidden. Pausing and resuming go through
        // onClick, so its loading and lock guards also apply.
        if (focusChange <= 0 && prepared
                && videoFragment.getVideoView() != null
                && mBottomRecyclerView.getVisibility() != View.VISIBLE) {
            if (videoFragment.getVideoView().isPlaying()) {
                onClick(mPlayerPlayPause);
            } else {
                mPlayerPlayPause.setImageResource(R.drawable.ic_play_circle_white_48dp);
            }
        } else if (focusChange > 0 && prepared
                && videoFragment.getVideoView() != null
                && mBottomRecyclerView.getVisibility() != View.VISIBLE) {
            if (!videoFragment.getVideoView().isPlaying()) {
                onClick(mPlayerPlayPause);
            } else {
                mPlayerPlayPause.setImageResource(R.drawable.ic_pause_circle_white_48dp);
            }
        }
    }

    private void startProgressTimer() {
        // Any running timer is cancelled first, so at most one timer from this method updates the
        // UI.
        if (progressTimer != null) progressTimer.cancel();
        progressTimer = new Timer("VideoTimer");
        progressTimer.schedule(new TimerTask() {
            void updateProgress() {
                updateProgressUi();
            }

            @Override
            public void run() {
                // TimerTask runs on a background thread, and views may only be touched on the UI
                // thread.
                VideoViewActivity.this.runOnUiThread(
                        () -> updateProgress());
            }
        }, 0, 500);
    }

    private void updateProgressUi() {
        if (videoFragment == null || videoFragment.getVideoView() == null) return;

        VideoView videoView = videoFragment.getVideoView();
        int currentPos = videoView.getCurrentPosition();
        mPlayerProgress.setText(TextUtil.formatDuration(currentPos / 1000));
        mPlayerSlider.setProgress(currentPos);

        // Auto-hide happens only while playing, in controls state 0, and after more than 5000 ms
        // without interaction.
        if (videoView.isPlaying() && controlsState == 0 &&
                System.currentTimeMillis() - lastInteractionTime > 5000) {
            hideControls();
        }
    }

    /**
     * The empty list is set before the query, so setupRelatedPlaylist returns false until results
     * arrive. On an error or an empty result it stays empty. Results are cached under
     * "related::video::" plus the video id.
     */
    private synchronized void loadRelatedVideos() {
        this.relatedVideos = new ArrayList<>();
        ParseCacheManager.findObjects("related::video::" + video.getVideoId(),
                (list, e) -> onRelatedVideosLoaded(list, e));
    }

    void onRelatedVideosLoaded(List<ParseObject> list, ParseException e) {
        // A result arriving after the activity is no longer created is dropped.
        if (!created) return;

        // Errors, null and empty results keep the current empty list, so setupRelatedPlaylist
        // keeps returning false.
        if (e == null && list != null && list.size() != 0) {
            relatedVideos = new ArrayList<>();
            for (ParseObject row : list) {
                relatedVideos.add(Video.fromParseObject(row));
            }
        }
    }

    /**
     * Returns false with nothing related, letting onVideoCompleted fall back to the controls. The
     * first call builds the adapter and its click handler; later calls only swap in the items.
     */
    public boolean setupRelatedPlaylist() {
        if (relatedVideos == null || relatedVideos.size() == 0) {
            return false;
        }

        if (adapter == null) {
            setupPlaylist(relatedVideos, true);
            adapter.setOnItemClickListener((view, position, item) -> onRelatedItemClick(view, position, item));
        } else {
            adapter.setItems(relatedVideos, true);
            adapter.notifyDataSetChanged();
        }

        centerPlaylist();
        return true;
    }

    void onRelatedItemClick(View view, int position, Object item) {
        // The referrer records the source video, e.g. id 42 gives Referrer("related",
        // "video::42").
        Referrer analyticsEvent = new Referrer("related",
                "video::" + video.getVideoId());

        if (item instanceof Video) {
            ((Video) item).openPlayer(this, analyticsEvent);
        }
    }

    @Override
    public void toggleControls() {
        // The playlist and the controls share the bottom area, so the playlist is closed and the
        // controls restored before the base toggle runs.
        if (mBottomRecyclerView.getVisibility() == View.VISIBLE) {
            mBottomRecyclerView.setVisibility(View.GONE);
            mPlayerControls.setVisibility(View.VISIBLE);
        }
        super.toggleControls();
    }

    @Override
    public void onVideoPrepared(MediaPlayer mediaPlayer) {
        // Later prepare callbacks only pause the video; the setup below, audio-focus request
        // included, happens once.
        if (prepared) {
            videoFragment.getVideoView().pause();
            return;
        }

        prepared = true;

        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        lastInteractionTime = System.currentTimeMillis();
        // The spinner is hidden before the simulated tap at the end, because onClick ignores taps
        // while it is visible.
        mProgressBar.setVisibility(View.INVISIBLE);
        // The slider range becomes the duration in milliseconds, which matches the positions that
        // seekTo and getCurrentPosition use.
        mPlayerSlider.setMax(mediaPlayer.getDuration());
        mPlayerPlayPause.setImageResource(R.drawable.ic_pause_circle_white_48dp);
        mPlayerPlayPause.setEnabled(true);
        mPlayerPlayPause.setAlpha(1f);
        mPlayerSlider.setEnabled(true);
        mPlayerSlider.setAlpha(1f);
        mPlayerReplay5.setEnabled(true);
        mPlayerReplay5.setAlpha(1f);

        startProgressTimer();

        // The simulated tap pauses the video if it is already playing and starts it otherwise.
        if (playAfterAd && videoFragment != null && videoFragment.getVideoView() != null) {
            onClick(mPlayerPlayPause);
        }
    }

    @Override
    public void onVideoCompleted(MediaPlayer mediaPlayer) {
        mPlayerPlayPause.setImageResource(R.drawable.ic_play_circle_white_48dp);
        if (items != null) {
            showPlaylist();
            // Advances only if a next item exists: with 5 items, position 3 moves on (5 > 4),
            // while position 4 stops (5 > 5 is false).
            if (items.size() > collectionPosition + 1) {
                mProgressBar.setVisibility(View.VISIBLE);
                // Input stays locked and the spinner shows during the 1000 ms delay, so taps
                // cannot interfere before the next item opens.
                inputLocked = true;
                new Handler().postDelayed(() -> playNextVideo(), 1000);
            }
        } else {
            // Outside a collection the video rewinds to the start and shows the fragment's play
            // button, then shows related videos if any loaded, or else the controls when in state
            // 1.
            videoFragment.getVideoView().seekTo(0);
            videoFragment.getPlayButton().setVisibility(View.VISIBLE);
            updateProgressUi();

            if (setupRelatedPlaylist()) {
                showPlaylist();
            } else if (controlsState == 1) {
                showControls();
            }
        }
    }

    void playNextVideo() {
        openItemAt(collectionPosition + 1);
    }
}
