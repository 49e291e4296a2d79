/*
 * Shows one media collection of articles and videos as a grid, from local storage and, for
 * collections with remote data, from Parse queries merged back into that storage. onCreateView
 * resolves the collection from the arguments and binds the views; onViewCreated reads local items
 * and builds the adapter chain: the item adapter, optionally wrapped by a native ad adapter, and
 * for playlists wrapped again for drag and drop. Remote pages go through loadItems, then
 * onItemsLoaded, then mergeLoadedItems, which turns Parse objects into models and saves them into
 * the collection. Item clicks open, download, remove or like items, and download results return
 * over RxBus to refresh the visible rows.
 */
package vn.dalrarix.VOALearningEnglish.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.ads.AdSize;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.library.materialdesigniconic.MaterialDesignIconic;
import com.mikepenz.iconics.utils.IconicsConvertersKt;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.trello.rxlifecycle4.components.support.RxFragment;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import org.apache.commons.io.FileUtils;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.vlonjatg.progressactivity.ProgressFrameLayout;

import java.io.File;
import java.io.IOException;
import java.util.List;

import vn.dalrarix.VOALearningEnglish.R;
import vn.dalrarix.VOALearningEnglish.DownloadManager;
import vn.dalrarix.VOALearningEnglish.adapters.ItemAdapter;
import vn.dalrarix.VOALearningEnglish.activities.SearchActivity;
import vn.dalrarix.VOALearningEnglish.data.models.Article;
import app.links.MediaCollection;
import vn.dalrarix.VOALearningEnglish.model.CollectionItems;
import vn.dalrarix.VOALearningEnglish.data.models.Video;
import app.analytics.Referrer;
import app.di.AppLaunchGate;
import app.util.AndroidUtils;
import app.util.NetworkUtils;
import app.util.StoragePaths;
import vn.dalrarix.VOALearningEnglish.util.AppUtils;
import vn.dalrarix.VOALearningEnglish.viewholders.BaseRecyclerViewHolder;
import vn.dalrarix.common.ads.NativeAdAdapter;

/**
 * The item list and views exist only between onViewCreated and onDestroyView; methods that touch
 * adapter, layoutManager or the views assume the view is alive.
 */
public class BaseRecyclerFragment extends RxFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ItemAdapter.OnItemClickListener {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.root)
    ProgressFrameLayout mRootView;

    /**
     * Innermost adapter over items; nativeAdAdapter and wrappedAdapter, when present, wrap it, so
     * adapter positions can differ from list indices.
     */
    protected ItemAdapter adapter;
    GridLayoutManager layoutManager;
    protected RecyclerViewDragDropManager dragDropManager;
    protected RecyclerView.Adapter wrappedAdapter;
    protected NativeAdAdapter nativeAdAdapter;

    /**
     * Raw list of Article or Video objects for this collection. It is replaced by local re-reads
     * and mutated in place by remote merges and removals.
     */
    protected List items;
    protected MediaCollection collectionInfo;
    /**
     * Set at the end of onViewCreated and cleared in onDestroyView; onItemsLoaded drops results
     * that arrive when it is false.
     */
    protected boolean isViewCreated;
    /**
     * True while a Parse query is in flight. loadMore and onRefresh check it so a swipe or a
     * scroll does not start a second query.
     */
    protected boolean isLoading;

    @BindString(R.string.msgLoadingError) String errorTextContent;
    @BindString(R.string.LoadingError) String errorTextTitle;
    @BindString(R.string.TryAgain) String errorButtonText;

    private Unbinder unbinder;

    /**
     * Stores only the id; onCreateView looks the collection up with
     * MediaCollection.findCollectionInfo when no serialized collection is present.
     */
    public static BaseRecyclerFragment newInstance(int collectionId) {
        BaseRecyclerFragment f = new BaseRecyclerFragment();
        Bundle args = new Bundle();
        args.putInt("collectionId", collectionId);
        f.setArguments(args);
        return f;
    }

    /**
     * The serialized collection takes precedence over an id in onCreateView.
     */
    public static BaseRecyclerFragment newInstance(MediaCollection collectionInfo) {
        BaseRecyclerFragment f = new BaseRecyclerFragment();
        Bundle args = new Bundle();
        args.putSerializable("collectionInfo", collectionInfo);
        f.setArguments(args);
        return f;
    }

    /**
     * Returns 0 when items has not been read yet.
     */
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * The adapter is created in onViewCreated, so calling this earlier throws on the null adapter.
     */
    public void setItems(List items) {
        this.items = items;
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    /**
     * Re-reads local items, except for collection id -300, whose list is kept as is. A changed
     * count resets the whole adapter; an equal count only rebinds the status of on-screen holders,
     * which keeps scroll position and avoids full rebinds.
     */
    public void refreshVisibleItems() {
        if (layoutManager != null) {
            int itemCount = items.size();
            if (collectionInfo.getCollectionId() != -300) {
                items = collectionInfo.getLocalItems(false);
            }

            if (itemCount != items.size()) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            } else {
                // The adapter takes the re-read list too, so later edits of items reach what it
                // shows.
                adapter.setItems(items);
                // Positions are adapter positions and may include ad rows when ads are shown.
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();

                for (int i = first; i <= last; i++) {
                    RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(i);
                    if (holder != null && holder instanceof BaseRecyclerViewHolder) {
                        // Ad positions are mapped back to list indices; any result outside 0 to
                        // size-1 is skipped, so only rows backed by an item are refreshed.
                        int itemIndex = nativeAdAdapter == null ? i : nativeAdAdapter.getOriginalPosition(i);
                        if (itemIndex >= 0 && itemIndex < items.size()) {
                            ((BaseRecyclerViewHolder) holder).refreshStatus(items.get(itemIndex));
                        }
                    }
                }
            }
        }
    }

    /**
     * Divides the screen width in dp by 292 and clamps to 1..4. Example: 1080 px at density 3 is
     * 360 dp, 360/292 = 1.23, giving 1 column; 1280 dp gives 4.38, clamped to 4.
     */
    int computeSpanCount() {
        DisplayMetrics dm = AndroidUtils.getDisplayMetrics();
        return Math.min(Math.max((int)(dm.widthPixels / dm.density / 292f), 1), 4);
    }

    /**
     * Derives the ad size and placement from the column layout. Example with one column on a 360 x
     * 640 dp screen at density 3: width 360 - 8 = 352, then 352 - 8 = 344; height 344/1.78 + 114 =
     * 307; visible count 1920/(307*3) = 2, plus 1 gives 3; first position max(4*1+1, 7) = 7; next
     * position max(3-2, 1) = 1.
     */
    void configureNativeAds(NativeAdAdapter nativeAdAdapter, int spanCount) {
        DisplayMetrics dm = AndroidUtils.getDisplayMetrics();
        int itemWidth = (int)(dm.widthPixels / dm.density) - 4 * (spanCount + 1);
        itemWidth = itemWidth / spanCount - 8;

        int itemHeight = (int) (itemWidth / 1.78 + 114);
        int visibleItemCount = (int)(dm.heightPixels / (itemHeight * dm.density)) + 1;
        // The first ad is never placed before position 7, whatever the screen size.
        int firstPosition = Math.max((visibleItemCount + 1) * spanCount + 1, 7);
        // With several columns the gap is spanCount + 1; with one column it follows the number of
        // rows that fit on screen.
        int nextPosition = spanCount == 1 ? Math.max(visibleItemCount - 2, 1) : spanCount + 1;

        nativeAdAdapter.setAdConfig(new AdSize(itemWidth, itemHeight), firstPosition, nextPosition);
    }

    /**
     * The arguments must come from a newInstance factory, because collectionInfo is used unchecked
     * a few lines below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            collectionInfo = (MediaCollection) getArguments().getSerializable("collectionInfo");
            if (collectionInfo == null) {
                int collectionId = getArguments().getInt("collectionId");
                collectionInfo = MediaCollection.findCollectionInfo(collectionId);
            }
        }

        View v = inflater.inflate(R.layout.base_recycler_fragment, container, false);
        // Binding fills the @BindView fields and the string fields; unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, v);
        mRecyclerView.setHasFixedSize(true);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.md_amber_500);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Collections without remote data cannot be pulled to refresh, so onRefresh is reached
        // only for remote collections.
        if (!collectionInfo.hasRemoteData())
            mSwipeRefreshLayout.setEnabled(false);

        // Registration is paired with the unregister in onDestroyView, so bus events reach this
        // fragment only while its view exists.
        RxBus.get().register(this);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The layout manager is created before the adapter, and the span count it gets is also
        // used to size the ads.
        items = collectionInfo.getLocalItems(false);

        int spanCount = computeSpanCount();
        layoutManager = new GridLayoutManager(getContext(), spanCount);
        mRecyclerView.setLayoutManager(layoutManager);

        adapter = new ItemAdapter(getActivity(), items, collectionInfo);
        adapter.setOnItemClickListener(this);

        // Ads are built only for non-premium users. The ad unit id comes from Firebase Remote
        // Config, and the count passed is the item count for playlists and 100 otherwise.
        if (!AppLaunchGate.INSTANCE.isPremium(getContext())) {
            String unitId = FirebaseRemoteConfig.getInstance().getString("adunit_native_default");
            nativeAdAdapter = new NativeAdAdapter(getContext(), adapter, unitId,
                    collectionInfo.isPlaylist() ? items.size() : 100);
            nativeAdAdapter.setHasStableIds(true);
            configureNativeAds(nativeAdAdapter, spanCount);
        }

        // Non-playlists attach the outermost adapter directly. Playlists put the drag and drop
        // wrapper around the ad adapter or the item adapter, and use the draggable animator.
        if (!collectionInfo.isPlaylist()) {
            mRecyclerView.setAdapter(nativeAdAdapter != null ? nativeAdAdapter : adapter);
        } else {
            // drag & drop manager
            dragDropManager = new RecyclerViewDragDropManager();
            dragDropManager.setInitiateOnLongPress(true);
            dragDropManager.setInitiateOnMove(false);
            dragDropManager.setLongPressTimeout(750);
            dragDropManager.setDragStartItemAnimationDuration(200);
            dragDropManager.setDraggingItemAlpha(0.95f);
            dragDropManager.setDraggingItemScale(0.9f);

            // wrap for dragging
            wrappedAdapter = dragDropManager.createWrappedAdapter(nativeAdAdapter != null ? nativeAdAdapter : adapter);

            mRecyclerView.setAdapter(wrappedAdapter);

            DraggableItemAnimator animator = new DraggableItemAnimator();
            mRecyclerView.setItemAnimator(animator);

            // attach the drag & drop manager to the RecyclerView
            dragDropManager.attachRecyclerView(mRecyclerView);
        }

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Paging starts only when scrolling down onto the last adapter position. The count
                // used includes ad rows, so the trigger is the last row on screen, ad or item.
                if (collectionInfo.hasRemoteData()) {
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    if (dy > 0 && lastVisibleItemPosition == (layoutManager.getItemCount() - 1)) {
                        loadMore();
                    }
                }
            }
        });

        // An empty local list shows the full-screen loader and loads from offset 0. A non-empty
        // list is shown at once and refreshed in the background with the swipe spinner, but only
        // when the last refresh is at least an hour old.
        if (items.size() == 0) {
            if (collectionInfo.hasRemoteData()) {
                mRootView.showLoading();
                loadItems(0);
            }
        } else if (collectionInfo.hasRemoteData() && shouldRefreshFromRemote()) {
            // The spinner is started through post, so it is set from the view's message queue once
            // this callback has returned.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    showRefreshing();
                }
            });
            loadItems(0);
        }

        // Set only after the adapters and listeners exist, because onItemsLoaded relies on them
        // once this flag is true.
        isViewCreated = true;
    }

    /**
     * Null-safe because the posted runnable can run after onDestroyView has cleared the binding.
     */
    void showRefreshing() {
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onPause() {
        // Cancels any drag in progress so no item is left floating when the fragment leaves the
        // screen.
        if (dragDropManager != null) {
            dragDropManager.cancelDrag();
        }

        if (nativeAdAdapter != null) {
            nativeAdAdapter.pause();
        }

        super.onPause();
    }

    /**
     * Handles a user who went premium while the fragment was paused: the ad adapter is destroyed
     * and the bare item adapter is attached again. For playlists the old wrapper is released and a
     * new one is built around the item adapter.
     */
    @Override
    public void onResume() {
        if (nativeAdAdapter != null) {
            if (!AppLaunchGate.INSTANCE.isPremium(getContext())) {
                nativeAdAdapter.resume();
            } else {
                nativeAdAdapter.destroy();
                nativeAdAdapter = null;

                if (!collectionInfo.isPlaylist()) {
                    mRecyclerView.setAdapter(adapter);
                } else {
                    if (wrappedAdapter != null)
                        WrapperAdapterUtils.releaseAll(wrappedAdapter);

                    wrappedAdapter = dragDropManager.createWrappedAdapter(adapter);
                    mRecyclerView.setAdapter(wrappedAdapter);
                }
            }
        }

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Teardown runs in this order: stop bus delivery, release the drag manager, detach the
        // adapter from the RecyclerView, then destroy ads and release the wrapper. Unbinding
        // happens after super.onDestroyView.
        RxBus.get().unregister(this);

        if (dragDropManager != null) {
            dragDropManager.release();
            dragDropManager = null;
        }

        if (mRecyclerView != null) {
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        if (nativeAdAdapter != null) {
            nativeAdAdapter.destroy();
            nativeAdAdapter = null;
        }

        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
        adapter = null;
        layoutManager = null;

        super.onDestroyView();
        unbinder.unbind();

        // After this, any late onItemsLoaded callback returns early instead of touching the
        // released views.
        isViewCreated = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The span count is recomputed from the new width, and the ad size and gaps are recomputed
        // with it; notifyDataSetChanged makes the ad adapter re-lay out its rows.
        int spanCount = computeSpanCount();
        layoutManager.setSpanCount(spanCount);

        if (nativeAdAdapter != null) {
            configureNativeAds(nativeAdAdapter, spanCount);
            nativeAdAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the loader's error view, and this fragment as the click listener for its retry button,
     * handled in onClick.
     */
    private void showErrorState() {
        IconicsDrawable icon = new IconicsDrawable(getContext(), MaterialDesignIconic.Icon.gmi_wifi_off);
        IconicsConvertersKt.setColorRes(icon, R.color.md_blue_grey_200);
        mRootView.showError(icon, errorTextTitle, errorTextContent, errorButtonText, this);
    }

    /**
     * The next page starts at the current list size, so offsets count list items, not ad rows.
     */
    private void loadMore() {
        if (!isLoading && collectionInfo.hasRemoteData()) {
            mSwipeRefreshLayout.setRefreshing(true);
            loadItems(this.items.size());
        }
    }

    @Override
    public void onClick(View v) {
        // R.id.button is taken here to be the retry button of the error state; it reloads from
        // offset 0 under the full-screen loader.
        if (v.getId() == R.id.button) {
            mRootView.showLoading();
            loadItems(0);
        }
    }

    @Override
    public void onRefresh() {
        if (isLoading)
            return;

        // Refreshes only with a network and a non-empty list; otherwise the spinner is stopped at
        // once so it does not spin forever.
        if (NetworkUtils.isNetworkConnected(getActivity()) && items.size() != 0) {
            loadItems(0);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * A null query means the collection has no remote source; nothing starts and isLoading stays
     * false.
     */
    private void loadItems(final int offset) {
        ParseQuery<ParseObject> query = collectionInfo.createParseQuery(null, offset);
        if (query != null) {
            isLoading = true;
            // The Parse callback carries the offset so onItemsLoaded knows whether this was a full
            // reload or a page.
            query.findInBackground((list, e) -> onItemsLoaded(offset, list, e));
        }
    }

    /**
     * isLoading is cleared before the view check, so a destroyed view cannot leave it stuck. An
     * empty successful result ends the loader without changing items. A successful offset-0 load
     * records the refresh time even when it returned nothing.
     */
    void onItemsLoaded(int offset, List list, ParseException e) {
        isLoading = false;

        if (!isViewCreated)
            return;

        mSwipeRefreshLayout.setRefreshing(false);

        if (e == null) {
            if (list != null && list.size() > 0)
                mergeLoadedItems(offset, list);
            else if (mRootView.isLoadingCurrentState())
                mRootView.showContent();

            if (offset == 0)
                markUpdated();
        } else {
            // The error screen replaces only the full-screen loader. Failures of background
            // refreshes or paging keep the current content and just stop the spinner.
            if (mRootView.isLoadingCurrentState())
                showErrorState();

            e.printStackTrace();
        }
    }

    /**
     * Offset 0 replaces the collection: each local item is removed from storage, then each remote
     * item is saved into it. Other offsets merge a page into the list, matching items by id.
     */
    private void mergeLoadedItems(int offset, List<ParseObject> list) {
        if (offset == 0) {
            if (items.size() > 0) {
                // delete local readings
                for (Object item : items)
                    removeItemFromCollection(item);
                items.clear();
            }

            for (ParseObject obj : list) {
                Object newItem = toModel(obj);
                // The saved object, not the raw model, goes into the list, so the list holds what
                // saveToCollection returns.
                newItem = saveToCollection(newItem);
                items.add(newItem);
            }

            mRootView.showContent();
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        } else {
            // Only items present before this page are searched, so items appended during this
            // merge are never matched.
            int lastIndex = items.size();
            boolean notFound = false;

            for (int i = 0; i < list.size(); i++) {
                Object newItem = toModel(list.get(i));
                // Items are updated in place until the first one that is not found; from then on,
                // that item and every later one are appended without searching. Example: items
                // [A,B,C], page [C,D,E]: C updates index 2, D misses and is appended, and E is
                // appended unchecked.
                if (!notFound) {
                    int found = -1;
                    for (int index = lastIndex - 1; index >= 0; index--) {
                        Object existingItem = items.get(index);
                        if (isSameItem(existingItem, newItem)) {
                            found = index;
                            break;
                        }
                    }
                    if (found >= 0)
                        updateItem(items.get(found), newItem);
                    else notFound = true;
                }

                if (notFound) {
                    newItem = saveToCollection(newItem);
                    items.add(newItem);
                }
            }

            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            // Scrolls to the first row of the new page, treating the offset as an adapter
            // position.
            mRecyclerView.scrollToPosition(offset);
        }
    }

    /**
     * Maps Parse class names "Article" and "Video" to models; any other class name yields null.
     */
    protected Object toModel(ParseObject obj) {
        return obj.getClassName().equals("Article") ? Article.fromParseObject(obj) :
                obj.getClassName().equals("Video") ? Video.fromParseObject(obj) : null;
    }

    /**
     * Saves into this fragment's collection id. For anything that is neither an Article nor a
     * Video the result is null.
     */
    protected Object saveToCollection(Object newItem) {
        return newItem instanceof Article ? ((Article)newItem).saveToCollection(collectionInfo.getCollectionId(), false) :
                newItem instanceof Video ? ((Video)newItem).saveToCollection(collectionInfo.getCollectionId(), false) : null;
    }

    /**
     * Objects of different model types are left unchanged.
     */
    protected void updateItem(Object existingItem, Object newItem) {
        if (existingItem instanceof Article && newItem instanceof Article) {
            Article article = (Article) existingItem;
            article.updateInfoFrom((Article) newItem);
        } else if (existingItem instanceof Video && newItem instanceof Video) {
            Video video = (Video) existingItem;
            video.updateInfoFrom((Video) newItem);
        }
    }

    protected void removeItemFromCollection(Object item) {
        if (item instanceof Article) {
            ((Article)item).removeFromCollection(collectionInfo.getCollectionId(), false);
        } else if (item instanceof Video) {
            ((Video)item).removeFromCollection(collectionInfo.getCollectionId(), false);
        }
    }

    /**
     * Equal only when both are the same model type with the same id; mixed types never match.
     */
    protected boolean isSameItem(Object a, Object b) {
        if (a instanceof Article && b instanceof Article) {
            return ((Article)a).getArticleId() == ((Article)b).getArticleId();
        } else if (a instanceof Video && b instanceof Video) {
            return ((Video)a).getVideoId() == ((Video)b).getVideoId();
        }

        return false;
    }

    /**
     * One key per collection id, so each collection keeps its own refresh time.
     */
    private String getLastUpdatedKey() {
        return "LastUpdated|Collection|" + collectionInfo.getCollectionId();
    }

    // remote data is refreshed at most once an hour
    private boolean shouldRefreshFromRemote() {
        SharedPreferences settings = getActivity().getSharedPreferences("voale.prefs", Context.MODE_PRIVATE);
        String key = getLastUpdatedKey();
        // A missing key reads as 0, so a collection that was never refreshed always counts as
        // stale.
        long lastUpdated = settings.getLong(key, 0);

        return (System.currentTimeMillis() - lastUpdated) >= 3600000;
    }

    private void markUpdated() {
        SharedPreferences settings = getActivity().getSharedPreferences("voale.prefs", Context.MODE_PRIVATE);
        String key = getLastUpdatedKey();
        // commit writes synchronously, so the time is stored before the callback returns.
        settings.edit().putLong(key, System.currentTimeMillis()).commit();
    }

    // region Item Actions

    public Object getItem(int index) {
        // Returns null instead of throwing for an index outside the list.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /**
     * Dispatches on the id of the clicked view; a null item is ignored.
     */
    @Override
    public void onItemClick(View v, Object item) {
        if (item != null) {
            if (v.getId() == R.id.card) {
                // Clicks are reported with this collection's id; for collection -300 they are
                // reported as a search, with the query taken from the host when it is a
                // SearchActivity and null otherwise.
                Referrer event = new Referrer("collection",
                        String.valueOf(collectionInfo.getCollectionId()));

                if (collectionInfo.getCollectionId() == -300) {
                    String query = getActivity() instanceof SearchActivity ? ((SearchActivity)getActivity()).getQuery() : null;
                    event = new Referrer("search", query);
                }

                if (item instanceof Article)
                    ((Article)item).openReader(getActivity(), event);
                else if (item instanceof Video)
                    ((Video)item).openPlayer(getActivity(), event);
            } else if (v.getId() == R.id.download_button) {
                downloadItem(item);
            } else if (v.getId() == R.id.remove_button) {
                confirmRemove(item);
            } else if (v.getId() == R.id.like_count_text) {
                toggleLike(item);
            }
        }
    }

    // endregion

    // region Downloader

    private void downloadItem(Object item) {
        // An item already being downloaded is skipped, and any error while checking also ends the
        // click silently.
        try {
            if (DownloadManager.getInstance().isDownloading(item))
                return;
        } catch (Exception e) {
            return;
        }

        // Items already in collection -3 only need a confirmation before downloading again. Other
        // items must pass the premium or free-download check and then the network check.
        if (CollectionItems.isInCollection(item, -3)) {
            // show confirm
            new AlertDialog.Builder(getContext())
                    .setTitle(CollectionItems.getTitle(item))
                    .setMessage("This item is already available offline. Do you want to redownload it?")
                    .setNeutralButton("Cancel", null)
                    .setPositiveButton("Yes, sure!", (dialog, which) -> onRedownloadConfirmed(item, dialog, which))
                    .show();
        } else {
            if (!AppLaunchGate.INSTANCE.isPremium(getContext()) && !AppUtils.isFreeDownloadAllowed()) {
                AppUtils.showUpgradePrompt(getActivity());
            } else if (!NetworkUtils.isNetworkConnected(getActivity())) {
                AppUtils.showConnectionError(getContext());
            } else {
                performDownload(item);
            }
        }
    }

    void onRedownloadConfirmed(Object item, DialogInterface dialog, int which) {
        performDownload(item);
    }

    /**
     * The item is marked as downloading before the refresh, so visible rows show the new state at
     * once.
     */
    private void performDownload(Object item) {
        DownloadManager.getInstance().setDownloading(item, true);
        refreshVisibleItems();

        if (item instanceof Article) {
            // The download runs on a copy on the io scheduler, with results on the main thread.
            // bindToLifecycle ends the stream with the fragment's lifecycle. The bus events reach
            // handleBusEvents, and doOnEach clears the downloading flag for the copy on every
            // notification, including error and completion.
            final Article copy = ((Article)item).copy();
            Observable.fromCallable(() -> copy.download())
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(result -> RxBus.get().post("item_download_success", copy))
                    .doOnError(error -> RxBus.get().post("item_download_failed", copy))
                    .doOnEach(notification -> DownloadManager.getInstance().setDownloading(copy, false))
                    .subscribe(result -> onArticleDownloaded(copy, result), error -> onArticleDownloadFailed(error));
        } else if (item instanceof Video) {
            // The same pipeline as for articles, with the video copy and the video callbacks.
            final Video copy = ((Video)item).copy();
            Observable.fromCallable(() -> copy.download())
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(result -> RxBus.get().post("item_download_success", copy))
                    .doOnError(error -> RxBus.get().post("item_download_failed", copy))
                    .doOnEach(notification -> DownloadManager.getInstance().setDownloading(copy, false))
                    .subscribe(result -> onVideoDownloaded(copy, result), error -> onVideoDownloadFailed(error));
        }
    }

    void onArticleDownloaded(final Article article, Boolean result) {
        AppUtils.showDownloadComplete(getContext(), article.getTitle());
    }

    void onArticleDownloadFailed(Throwable t) {
        AppUtils.showConnectionError(getContext());
    }

    void onVideoDownloaded(final Video video, Boolean result) {
        AppUtils.showDownloadComplete(getContext(), video.getTitle());
    }

    void onVideoDownloadFailed(Throwable t) {
        AppUtils.showConnectionError(getContext());
    }

    // endregion

    // region Remover

    private void confirmRemove(Object item) {
        // The removal happens only after the positive button; Cancel does nothing.
        new AlertDialog.Builder(getContext())
                .setTitle(CollectionItems.getTitle(item))
                .setMessage("Are you sure want to remove this?")
                .setNeutralButton("Cancel", null)
                .setPositiveButton("Yes, sure!", (dialog, which) -> onRemoveConfirmed(item, dialog, which))
                .show();
    }

    /**
     * In collection -3 the item's file under the app's files directory is deleted first. A delete
     * failure is only printed, and the item is still removed from the list and the collection.
     */
    void onRemoveConfirmed(Object item, DialogInterface dialog, int which) {
        if (collectionInfo.getCollectionId() == -3) {
            String relPath = CollectionItems.getRelPath(item);
            if (relPath != null) {
                String filePath = new File(StoragePaths.getFilesDirPath(getContext()), relPath).getPath();
                if (filePath != null) {
                    try {
                        FileUtils.forceDelete(new File(filePath));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The removal is looked up by object identity or equals in items. A partial notify
        // animates the row away; once the list is empty a full data-set change is sent instead.
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            if (items.size() > 0)
                adapter.notifyItemRemoved(index);
            else adapter.notifyDataSetChanged();
        }

        // Other screens hear of the removal through the "item_removed" bus event posted
        // afterwards.
        CollectionItems.removeFromCollection(item, collectionInfo.getCollectionId(), true);
        showSnackbar("Item removed.", MaterialDesignIconic.Icon.gmi_format_indent_decrease);
        RxBus.get().post("item_removed", item);
    }

    // endregion

    // region Likes

    private void toggleLike(Object item) {
        // Membership in collection -2 decides between like and unlike. Unliking is not offered
        // while this fragment shows collection -2 itself, and any exception leaves the state
        // unchanged without notice.
        try {
            if (!CollectionItems.isInCollection(item, -2)) {
                CollectionItems.handleLike(item);
                refreshVisibleItems();
            } else if (collectionInfo.getCollectionId() != -2) {
                CollectionItems.handleUnlike(item);
                refreshVisibleItems();
            }
        } catch (Exception e) { }
    }

    // endregion

    private void showSnackbar(String message, IIcon iconType) {
        // The leading spaces put a gap between the icon, set below as the text's left drawable,
        // and the message.
        Snackbar snackbar = Snackbar.make(mRootView, "     " + message, Snackbar.LENGTH_LONG);

        IconicsDrawable icon = new IconicsDrawable(getContext(), iconType);
        IconicsConvertersKt.setColorRes(icon, R.color.md_dark_secondary);
        IconicsConvertersKt.setSizeDp(icon, 16);

        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        snackbar.show();
    }

    /**
     * Both download outcomes refresh the visible rows so their download status redraws; the event
     * payload itself is not used.
     */
    @Subscribe(tags = {@Tag("item_download_success"), @Tag("item_download_failed")})
    public void handleBusEvents(Object event) {
        refreshVisibleItems();
    }
}
