/*
 * Hosts the main screen: four swipeable tabs in a ViewPager, a search button that grows into the
 * search screen, and an info menu. onCreate builds the tabs, then reads the launch intent's
 * action: a normal launch runs the trial-expiry notice and the update check, while a push message,
 * deep link or media-button launch opens one article or video. openArticle and openVideo use a
 * locally stored copy when there is one, and otherwise fetch from Parse in the background, opening
 * the result only while the screen is started. Results returned by child screens refresh the
 * matching tab's fragment.
 */
package vn.dalrarix.VOALearningEnglish.activities;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.fabtransitionactivity.SheetLayout;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.library.materialdesigniconic.MaterialDesignIconic;
import com.mikepenz.iconics.utils.IconicsConvertersKt;
import com.mikepenz.iconics.utils.IconicsDrawableExtensionsKt;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;

import ads.InterstitialAdController;
import app.analytics.Analytics;
import app.analytics.Referrer;
import app.di.AppLaunchGate;
import app.playlists.PlaylistsFragment;
import app.util.NetworkUtils;
import ui.home.ProgramListFragment;
import vn.dalrarix.VOALearningEnglish.MainApplication;
import vn.dalrarix.VOALearningEnglish.R;
import vn.dalrarix.VOALearningEnglish.fragments.BaseRecyclerFragment;
import vn.dalrarix.VOALearningEnglish.data.models.Article;
import vn.dalrarix.VOALearningEnglish.model.NotificationPayload;
import vn.dalrarix.VOALearningEnglish.data.models.Video;
import vn.dalrarix.VOALearningEnglish.services.AudioPlayerService;
import vn.dalrarix.VOALearningEnglish.util.AppUtils;
import vn.dalrarix.VOALearningEnglish.util.UpdateChecker;

/**
 * Implementing OnFabAnimationEndListener lets the search screen start only after the button's
 * expand animation has finished.
 */
public class HomeActivity extends Hilt_HomeActivity implements SheetLayout.OnFabAnimationEndListener {
    @BindView(R.id.root) RelativeLayout mRootView;
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.tab_layout) TabLayout mTabLayout;
    @BindView(R.id.view_pager) ViewPager mViewPager;
    @BindView(R.id.search_fab) FloatingActionButton mSearchFab;
    @BindView(R.id.sheet_layout) SheetLayout mSheetLayout;

    /**
     * Filled from the app settings in onCreate; the update checker runs only while this stays
     * false.
     */
    private boolean updateChecked;
    /**
     * True between onStart and onStop; the background fetch callbacks read it so a reader or
     * player is not opened after the screen has stopped.
     */
    private boolean visible;

    private HomePagerAdapter pagerAdapter;

    /**
     * Indexed by tab position in the same order as HomePagerAdapter.getItem; tabIcons and
     * tabIconSizes follow that order too, so all three arrays must change together.
     */
    private static final int[] tabTitleIds = new int[] {
        R.string.Audios, R.string.Videos, R.string.Programs, R.string.Playlists
    };

    private static final IIcon[] tabIcons = new IIcon[] {
        MaterialDesignIconic.Icon.gmi_headset, MaterialDesignIconic.Icon.gmi_live_tv,
        MaterialDesignIconic.Icon.gmi_collection_item, MaterialDesignIconic.Icon.gmi_format_list_bulleted
    };

    /**
     * Icon sizes in dp, one per tab; the second tab's icon is drawn larger, at 22.
     */
    private static final int[] tabIconSizes = new int[] { 18, 22, 18, 18 };

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set theme before super.onCreate()
        setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);

        // Records the app open with Parse analytics; any exception is swallowed, so tracking
        // cannot stop the screen from starting.
        if (getIntent() != null) {
            try {
                ParseAnalytics.trackAppOpenedInBackground(getIntent());
            } catch (Exception e) {
                // ignored
            }
        }

        setContentView(R.layout.home_activity);

        // Must come after setContentView, because binding looks the views up in the inflated
        // layout.
        ButterKnife.bind(this);

        // The sheet expands out of this button, and this activity is called back when the
        // animation ends.
        mSheetLayout.setFab(mSearchFab);
        mSheetLayout.setFabAnimationEndListener(this);

        // setup app bar
        setSupportActionBar(mToolbar);
        // The first title is set here because the listener below is added after tab 0 is already
        // selected, so it does not fire for it.
        AppUtils.setActionBarTitle(getSupportActionBar(), getString(tabTitleIds[0]));

        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOffscreenPageLimit(3);  // keep all 4 pages alive
        mTabLayout.setupWithViewPager(mViewPager);
        // Loops over the tabs that setupWithViewPager created from the adapter's four pages; the
        // icon arrays need at least that many entries or the lookup throws.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            IconicsDrawable tabIcon = new IconicsDrawable(this, tabIcons[i]);
            IconicsConvertersKt.setColorRes(tabIcon, R.color.md_white_1000);
            IconicsConvertersKt.setSizeDp(tabIcon, tabIconSizes[i]);
            mTabLayout.getTabAt(i).setIcon(tabIcon);
        }
        // On each tab change, sets the toolbar title to that tab's name, logs it as a screen, and
        // shows the search button only on tabs 0 and 1.
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                String title = getString(tabTitleIds[index]);
                AppUtils.setActionBarTitle(getSupportActionBar(), title);
                Analytics.trackScreen(title);
                if (index == 0 || index == 1) { // Audios or Videos
                    if (mSearchFab.getVisibility() != View.VISIBLE) {
                        mSearchFab.show();
                    }
                    // Tag 0 goes with the shown state and tag 1 with the hidden state.
                    mSearchFab.setTag(0);
                } else {   // Programs, Playlists
                    if (mSearchFab.getVisibility() == View.VISIBLE) {
                        mSearchFab.hide();
                    }
                    mSearchFab.setTag(1);
                }
            }
        });

        // cancel notification if it's shown
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes the notification with id 1, if it is showing, each time this screen is created.
        nm.cancel(1);

        // check trial ended
        boolean trialNoticeShown = showTrialExpiredIfNeeded();

        // apply app settings
        AppLaunchGate.INSTANCE.applyTheme(MainApplication.getInstance().getAppSettings().getDarkTheme());

        // load ads
        InterstitialAdController adController = MainApplication.getInstance().getInterstitialAdController();
        // The controller may be null, and then no ad is prepared.
        if (adController != null) {
            adController.prepare();
        }

        // check update if needed
        String action = getIntent().getAction();
        // A null action or MAIN counts as a normal launch; any other action is a request to open
        // specific content.
        if (action == null || action.equalsIgnoreCase(Intent.ACTION_MAIN)) {
            if (!trialNoticeShown) {
                if (NetworkUtils.isNetworkConnected(HomeActivity.this)) {
                    // Once this is true, the settings lookup is skipped; the checker runs only
                    // when the settings also report that no check was done.
                    if (!updateChecked) {
                        updateChecked = MainApplication.getInstance().getAppSettings().isUpdateChecked();
                    }
                    if (!updateChecked) {
                        UpdateChecker updateChecker = new UpdateChecker(HomeActivity.this);
                        updateChecker.setUrl("https://updates.example/android-updates.txt");
                        updateChecker.check();
                    }
                }
            }
        } else {
            // Push launches carry a NotificationPayload under "info"; a wrongly typed extra throws
            // and is swallowed, and a null payload is ignored by openFromPush.
            if (action.equalsIgnoreCase("vn.dalrarix.VOALearningEnglish.action.PUSH_MESSAGE")) {  // push message
                try {
                    ParseAnalytics.trackAppOpenedInBackground(getIntent());
                    NotificationPayload payload = (NotificationPayload) getIntent().getSerializableExtra("info");
                    openFromPush(payload);
                } catch (Exception e) {
                    // ignored
                }
            } else if (action.equalsIgnoreCase(Intent.ACTION_VIEW)) {   // deep link
                Uri u = getIntent().getData();
                if (u != null) {
                    openDeepLink(u.toString());
                }
            } else if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_BUTTON)) {
                // Reopens the article named in the payload, with "media_controls" as its referrer;
                // a missing payload or a failed cast does nothing.
                try {
                    NotificationPayload payload = (NotificationPayload) getIntent().getSerializableExtra("info");
                    if (payload != null) {
                        Referrer event = new Referrer("media_controls", null);
                        openArticle(payload.contentId, event);
                    }
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }

    /**
     * Switches to the tab that matches the payload format before opening the item. Formats other
     * than "article" and "video" are ignored, and a null format throws into the caller's empty
     * catch.
     */
    private void openFromPush(NotificationPayload payload) {
        if (payload == null) {
            return;
        }
        Referrer event = new Referrer("notification", null);
        if (payload.format.equalsIgnoreCase("article")) {   // Audios
            mViewPager.setCurrentItem(0);
            openArticle(payload.contentId, event);
        } else if (payload.format.equalsIgnoreCase("video")) {  // Videos
            mViewPager.setCurrentItem(1);
            openVideo(payload.contentId, event);
        }
    }

    /**
     * Acts only on links whose host is one of the two listed. A malformed URL is printed and
     * ignored. The id is the text before the first hyphen: if extractIdPart gives
     * "1234-some-title", parts[0] is "1234" and item 1234 opens. Paths starting with "/Video/"
     * open a video, and all other paths open an article.
     */
    private void openDeepLink(String url) {
        if (url == null) {
            return;
        }
        URI u = null;
        try {
            u = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (u != null) {
            String host = u.getHost();
            if (TextUtils.equals(host, "links.app.example")
                || TextUtils.equals(host, "media.app.example")) {
                Referrer event = new Referrer("deep_link", url);
                String id = AppUtils.extractIdPart(url);
                String[] parts = id.split("-");
                if (parts == null || parts.length == 0) {
                    return;
                }
                if (u.getPath().startsWith("/Video/")) {
                    mViewPager.setCurrentItem(1);
                    try {
                        // A non-numeric first part makes Integer.valueOf throw, and the empty
                        // catch swallows it, so nothing opens even though the tab has already
                        // switched.
                        openVideo(Integer.valueOf(parts[0]), event);
                    } catch (Exception e) {}
                } else {
                    mViewPager.setCurrentItem(0);
                    try {
                        openArticle(Integer.valueOf(parts[0]), event);
                    } catch (Exception e) {}
                }
            }
        }
    }

    /**
     * Uses the stored article when there is one. Otherwise it queries Parse with
     * CACHE_ELSE_NETWORK, which answers from the query cache when it can and goes to the network
     * only on a miss; the result arrives in onArticleFetched.
     */
    private void openArticle(int id, Referrer event) {
        Article article = Article.findFromLocal(id);
        if (article == null) {
            Article.findFromParseInBackground(
                id,
                ParseQuery.CachePolicy.CACHE_ELSE_NETWORK,
                (object, e) -> onArticleFetched(event, object, e)
            );
        } else {
            article.openReader(HomeActivity.this, event);
        }
    }

    /**
     * Runs when the background query completes. It opens the reader only if the screen is still
     * started and a row came back, so a failed or late lookup is dropped without notice.
     */
    void onArticleFetched(Referrer event, ParseObject object, ParseException e) {
        if (visible && object != null) {
            Article.fromParseObject(object).openReader(HomeActivity.this, event);
        }
    }

    /**
     * Same lookup order as openArticle, but for videos: a local hit opens the player at once.
     */
    private void openVideo(int id, Referrer event) {
        Video v = Video.findFromLocal(id);
        if (v == null) {
            Video.findFromParseInBackground(
                id,
                ParseQuery.CachePolicy.CACHE_ELSE_NETWORK,
                (object, e) -> onVideoFetched(event, object, e)
            );
        } else {
            v.openPlayer(HomeActivity.this, event);
        }
    }

    void onVideoFetched(Referrer event, ParseObject object, ParseException e) {
        if (visible && object != null) {
            Video.fromParseObject(object).openPlayer(HomeActivity.this, event);
        }
    }

    /**
     * Only starts the expand animation; the search screen itself opens from onFabAnimationEnd.
     */
    @OnClick(R.id.search_fab) void onSearchFabClick() {
        mSheetLayout.expandFab();
    }

    @Override
    public void onFabAnimationEnd() {
        // Request code 202 lets onActivityResult shrink the sheet back into the button when search
        // returns; the zero transitions leave the expanded sheet on screen as the hand-off.
        Intent intent = new Intent(this, SearchActivity.class);
        startActivityForResult(intent, 202);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        visible = true;
        // The audio service may be absent. When it is present, its notification is refreshed,
        // except when this screen was launched by a media button.
        AudioPlayerService audioPlayerService = MainApplication.getInstance().getAudioPlayerService();
        if (audioPlayerService != null &&
            !TextUtils.equals(getIntent().getAction(), Intent.ACTION_MEDIA_BUTTON)) {
            // refresh the audio notification
            audioPlayerService.refreshNotification();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        visible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 200 and 201 refresh the visible rows of tabs 0 and 1, 203 refreshes the Playlists
        // sections, and 202 shrinks the sheet back into the button; other codes are ignored.
        if (requestCode == 200 || requestCode == 201) {
            // refresh the visible items of the Audios and Videos lists
            for (int i = 0; i <= 1; i++) {
                // A tab's fragment may not have been created yet, so a null result is skipped.
                Fragment f = findPagerFragment(i);
                if (f != null && f instanceof BaseRecyclerFragment) {
                    BaseRecyclerFragment listFragment = (BaseRecyclerFragment) f;
                    listFragment.refreshVisibleItems();
                }
            }
        } else if (requestCode == 203) {
            Fragment f = findPagerFragment(3);  // Playlists
            if (f != null && f instanceof PlaylistsFragment) {
                PlaylistsFragment playlistFragment = (PlaylistsFragment) f;
                playlistFragment.refreshSections();
            }
        } else if (requestCode == 202) {
            // request code 202: the activity of search
            mSheetLayout.contractFab();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);

        MenuItem msgMenu = menu.findItem(R.id.menu_info);
        IconicsDrawable infoIcon = IconicsDrawableExtensionsKt.actionBar(
            new IconicsDrawable(HomeActivity.this, MaterialDesignIconic.Icon.gmi_info_outline));
        IconicsConvertersKt.setColorRes(infoIcon, R.color.md_white_1000);
        msgMenu.setIcon(infoIcon);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_info) {
            // open activity
            Intent intent = new Intent(HomeActivity.this, AboutActivity.class);
            startActivity(intent);
        }
        return true;
    }

    /**
     * Rebuilds the tag that FragmentPagerAdapter gives each page, "android:switcher:<pager
     * id>:<position>", so the live fragment can be found without keeping references; returns null
     * if that page has not been created.
     */
    private Fragment findPagerFragment (int position) {
        String tag = "android:switcher:" + mViewPager.getId() + ":" + position;
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Shows the expiry dialog at most once per user, and only when there is a trial end date, no
     * premium status and no earlier notice. The reference time is the later of the device clock
     * and the user's last server update: with the device at day 5, a server update at day 9 and
     * the trial ending at day 8, the trial counts as expired. The notice time is stored on the
     * user and saved with saveEventually, so later launches find trialEndNotified set.
     */
    private boolean showTrialExpiredIfNeeded() {
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
            Date trialEnd = currentUser.getDate("trialEnd");
            if (trialEnd != null && !AppLaunchGate.INSTANCE.isPremium(HomeActivity.this)) {
                Date trialEndNotified = currentUser.getDate("trialEndNotified");
                if (trialEndNotified == null) {
                    Date currentTime = new Date();
                    Date serverTime = currentUser.getUpdatedAt();
                    if (serverTime != null && currentTime.compareTo(serverTime) < 0) {
                        currentTime = serverTime;
                    }
                    if (trialEnd.compareTo(currentTime) < 0) { // current time > trial end time
                        // notify that trial expired
                        new AlertDialog.Builder(HomeActivity.this)
                            .setTitle("Trial Expired")
                            .setMessage("Your free 7-day trial has been expired. You are now using this app as a free user. If you want a better experience, you can buy the VIP membership in the Info screen.\n\nHope you enjoy learning English!")
                            .setPositiveButton("OK", null)
                            .show();
                        currentUser.put("trialEndNotified", currentTime);
                        try {
                            currentUser.saveEventually();
                        } catch (Exception e) {
                            // silently ignore exception
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Supplies the four tab pages, and positions must match tabTitleIds and tabIcons.
     * FragmentPagerAdapter creates each page once and later reuses it from the fragment manager
     * under the tag that findPagerFragment rebuilds.
     */
    public class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) { // Audios
                // Both list tabs use the same fragment class, told apart only by the argument
                // passed here.
                return BaseRecyclerFragment.newInstance(-100);
            } else if (position == 1) { // Videos
                return BaseRecyclerFragment.newInstance(-200);
            } else if (position == 2) { // Programs
                return new ProgramListFragment();
            } else if (position == 3) { // Playlists
                return new PlaylistsFragment();
            }
            return null;
        }
    }
}
