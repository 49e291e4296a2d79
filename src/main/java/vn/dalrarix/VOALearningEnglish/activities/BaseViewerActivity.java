package vn.dalrarix.VOALearningEnglish.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import app.di.AppLaunchGate;
import app.links.MediaCollection;

import vn.dalrarix.VOALearningEnglish.R;
import vn.dalrarix.VOALearningEnglish.data.models.Article;
import vn.dalrarix.VOALearningEnglish.data.models.Video;
import vn.dalrarix.VOALearningEnglish.viewholders.BottomItemViewHolder;

/**
 * The base of the older article and video viewers: the screen with its app bar, the viewer
 * fragment, the floating player controls, the bottom list (the collection's items, or the related
 * ones) and a progress spinner. An item opened from a collection gets the extras "collection"
 * (MediaCollection) and "position" (its index there); the bottom list then holds the collection's
 * local items, and previous/next open the neighbours.
 */
public class BaseViewerActivity extends AppCompatActivity {
    protected RelativeLayout mRootView;
    protected AppBarLayout mAppbar;
    protected Toolbar mToolbar;
    protected View mFragmentView;
    protected LinearLayout mPlayerControls;
    protected ImageView mPlayerPlayPause;
    protected SeekBar mPlayerSlider;
    protected TextView mPlayerReplay5;
    protected ImageView mPlayerPlaylist;
    protected ImageView mPlayerPlayPrev;
    protected ImageView mPlayerPlayNext;
    protected TextView mPlayerPlaySpeed;
    protected TextView mPlayerDuration;
    protected TextView mPlayerProgress;
    protected ProgressBar mPlayerProgressBar;
    protected RecyclerView mBottomRecyclerView;
    protected ProgressBar mProgressBar;

    protected AdView adView;
    /** True from onCreate to onDestroy: late callbacks check it before touching the views. */
    protected boolean created;
    protected MediaCollection collectionInfo;
    protected int collectionPosition = -1;
    protected List<?> items;
    /** Set while the next item is about to open: taps are ignored. */
    protected boolean inputLocked;
    protected Timer progressTimer;
    /** 0: the bars are shown, 1: hidden. */
    protected int controlsState;
    protected PlaylistAdapter adapter;

    /** Ad-free users (premium) see no banner and no interstitial. */
    protected boolean mAdsDisabled;
    protected String mAdmobAdUnitId;
    protected boolean mIsLiked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baseviewer_activity);

        mRootView = findViewById(R.id.root);
        mAppbar = findViewById(R.id.app_bar);
        mToolbar = findViewById(R.id.toolbar);
        mFragmentView = findViewById(R.id.fragment);
        mPlayerControls = findViewById(R.id.playerControls);
        mPlayerPlayPause = findViewById(R.id.playerPlayPause);
        mPlayerSlider = findViewById(R.id.playerSlider);
        mPlayerReplay5 = findViewById(R.id.playerReplay5);
        mPlayerPlaylist = findViewById(R.id.playerPlaylist);
        mPlayerPlayPrev = findViewById(R.id.playerPlayPrev);
        mPlayerPlayNext = findViewById(R.id.playerPlayNext);
        mPlayerPlaySpeed = findViewById(R.id.playerPlaySpeed);
        mPlayerDuration = findViewById(R.id.playerDuration);
        mPlayerProgress = findViewById(R.id.playerProgress);
        mPlayerProgressBar = findViewById(R.id.playerProgressBar);
        mBottomRecyclerView = findViewById(R.id.bottomRecyclerView);
        mProgressBar = findViewById(R.id.progress_bar);

        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        created = true;
        mAdsDisabled = AppLaunchGate.INSTANCE.isAdFree(this);

        // Slider and replay wait for the media; previous, next and the list for a collection.
        setEnabled(mPlayerSlider, false);
        setEnabled(mPlayerReplay5, false);
        setEnabled(mPlayerPlayPrev, false);
        setEnabled(mPlayerPlayNext, false);
        setEnabled(mPlayerPlaylist, false);
        mBottomRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        collectionInfo = (MediaCollection) getIntent().getSerializableExtra("collection");
        collectionPosition = getIntent().getIntExtra("position", -1);
        if (collectionInfo != null) {
            items = collectionInfo.getLocalItems(true);
            setupPlaylist(items, false);
            adapter.setOnItemClickListener((view, position, item) -> openItemAt(position));
            setEnabled(mPlayerPlayPrev, collectionPosition > 0);
            setEnabled(mPlayerPlayNext, collectionPosition + 1 < items.size());
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    @Override
    protected void onDestroy() {
        created = false;
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.38f);
    }

    /** Shows the speed as "1.25x"; a player that cannot change speed gets it dimmed. */
    protected void setSpeedText(float speed, boolean enabled) {
        mPlayerPlaySpeed.setText(speed + "x");
        setEnabled(mPlayerPlaySpeed, enabled);
    }

    public void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    /** Slides the app bar and the player controls (and the banner with them) back in. */
    public void showControls() {
        controlsState = 0;
        if (mBottomRecyclerView.getVisibility() == View.VISIBLE) {
            mBottomRecyclerView.setVisibility(View.GONE);
            mPlayerControls.setVisibility(View.VISIBLE);
        }
        mFragmentView.animate().alpha(1f).setDuration(300).start();
        mAppbar.animate().translationY(0).setDuration(300).start();
        mPlayerControls.animate().translationY(0).setDuration(300).start();
        if (adView != null) adView.animate().translationY(0).setDuration(300).start();
    }

    /** Slides the app bar up and the player controls (or the bottom list) down, out of sight. */
    public void hideControls() {
        controlsState = 1;
        if (mBottomRecyclerView.getVisibility() == View.VISIBLE) {
            mBottomRecyclerView.setVisibility(View.GONE);
            mPlayerControls.setVisibility(View.VISIBLE);
        }
        mFragmentView.animate().alpha(1f).setDuration(300).start();
        mAppbar.animate().translationY(-mAppbar.getHeight()).setDuration(300).start();
        mPlayerControls.animate().translationY(mPlayerControls.getHeight()).setDuration(300).start();
        if (adView != null) adView.animate().translationY(mPlayerControls.getHeight()).setDuration(300).start();
    }

    public void toggleControls() {
        if (controlsState == 0) hideControls();
        else showControls();
    }

    /** Shows the bottom list in place of the player controls, the app bar in view. */
    protected void showPlaylist() {
        if (adapter == null) return;
        controlsState = 0;
        mAppbar.animate().translationY(0).setDuration(300).start();
        mPlayerControls.setVisibility(View.INVISIBLE);
        mBottomRecyclerView.setVisibility(View.VISIBLE);
        mBottomRecyclerView.setTranslationY(0);
        centerPlaylist();
    }

    /** Puts the items in the bottom list; a related list marks no current item. */
    protected void setupPlaylist(List<?> list, boolean related) {
        adapter = new PlaylistAdapter();
        adapter.setItems(list, related);
        mBottomRecyclerView.setAdapter(adapter);
        setEnabled(mPlayerPlaylist, list != null && !list.isEmpty());
    }

    /** Scrolls the bottom list so the current item sits in its middle. */
    protected void centerPlaylist() {
        if (collectionPosition < 0 || adapter == null || collectionPosition >= adapter.getItemCount()) return;
        LinearLayoutManager layoutManager = (LinearLayoutManager) mBottomRecyclerView.getLayoutManager();
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.oldviewer_bottom_item_width);
        layoutManager.scrollToPositionWithOffset(collectionPosition, (mBottomRecyclerView.getWidth() - itemWidth) / 2);
    }

    /** Opens the collection's item at the position in place of this one; out of range, nothing. */
    protected void openItemAt(int position) {
        if (items == null || position < 0 || position >= items.size()) return;
        Object item = items.get(position);
        Intent intent;
        if (item instanceof Article) {
            intent = new Intent(this, ArticleViewActivity.class).putExtra("article", (Article) item);
        } else if (item instanceof Video) {
            intent = new Intent(this, VideoViewActivity.class).putExtra("video", (Video) item);
        } else return;
        intent.putExtra("collection", collectionInfo);
        intent.putExtra("position", position);
        startActivity(intent);
        finish();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Object item);
    }

    /** The bottom list's rows (BottomItemViewHolder); in a collection the current one is marked. */
    public class PlaylistAdapter extends RecyclerView.Adapter<BottomItemViewHolder> {
        private List<?> items = new ArrayList<>();
        private boolean related;
        private OnItemClickListener listener;

        public void setItems(List<?> items, boolean related) {
            this.items = items != null ? items : new ArrayList<>();
            this.related = related;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @NonNull
        @Override
        public BottomItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BottomItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bottom_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull BottomItemViewHolder holder, int position) {
            Object item = items.get(position);
            holder.bind(item);
            holder.itemView.setSelected(!related && position == collectionPosition);
            holder.itemView.setOnClickListener(view -> {
                int at = holder.getBindingAdapterPosition();
                if (listener != null && !inputLocked && at != RecyclerView.NO_POSITION)
                    listener.onItemClick(view, at, items.get(at));
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
