/*
 * Adapts a caller-owned list to RecyclerView rows with one shared click handler per row that
 * resolves the tapped item by position. Drag callbacks allow reordering only in playlists.
 * onMoveItem asks the collection service for the new order and rewrites the same list in place,
 * and drag start and finish each redraw every row.
 */
package vn.dalrarix.VOALearningEnglish.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;

import java.util.ArrayList;
import java.util.List;

import app.links.MediaCollection;
import app.media.ContentItem;
import vn.dalrarix.VOALearningEnglish.MainApplication;
import vn.dalrarix.VOALearningEnglish.R;
import vn.dalrarix.VOALearningEnglish.viewholders.BaseRecyclerViewHolder;

/**
 * The rows of one collection's articles and videos (BaseRecyclerViewHolder). Taps on a row, its
 * download, remove and like views go to the listener with the row's item. Playlists show the
 * remove button and can be reordered by dragging, the new order stored through the collection
 * service.
 */
public class ItemAdapter extends RecyclerView.Adapter<BaseRecyclerViewHolder>
        implements DraggableItemAdapter<BaseRecyclerViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View v, Object item);
    }

    private final Activity activity;
    private final MediaCollection collectionInfo;
    private List items;
    private OnItemClickListener listener;

    public ItemAdapter(Activity activity, List items, MediaCollection collectionInfo) {
        this.activity = activity;
        this.items = items;
        this.collectionInfo = collectionInfo;
        // Stable ids let RecyclerView keep row views across the full refreshes that
        // notifyDataSetChanged causes during a drag; getItemId supplies them.
        setHasStableIds(true);
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before its items are set.
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        Object item = items.get(position);
        // A ContentItem's id comes from its global id, so the id follows the item when the order
        // changes. Any other object uses its position as its id, for example 3 for the fourth row.
        return item instanceof ContentItem ? ((ContentItem) item).globalId().hashCode() : position;
    }

    @NonNull
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.base_recycler_item, parent, false);
        final BaseRecyclerViewHolder holder = new BaseRecyclerViewHolder(view);
        View.OnClickListener onClick = v -> {
            // The position is read at tap time because the holder is reused for other rows.
            // NO_POSITION and a position past a shortened list are ignored.
            int position = holder.getBindingAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION && position < items.size()) {
                listener.onItemClick(v, items.get(position));
            }
        };
        view.findViewById(R.id.card).setOnClickListener(onClick);
        holder.mDownloadButton.setOnClickListener(onClick);
        holder.mRemoveButton.setOnClickListener(onClick);
        holder.mLikeCountText.setOnClickListener(onClick);
        // This is set once per holder, since collectionInfo is final and shared by every row.
        holder.mRemoveButton.setVisibility(collectionInfo.isPlaylist() ? View.VISIBLE : View.GONE);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    // region Drag and drop (playlists)

    @Override
    public boolean onCheckCanStartDrag(@NonNull BaseRecyclerViewHolder holder, int position, int x, int y) {
        return collectionInfo.isPlaylist();
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(@NonNull BaseRecyclerViewHolder holder, int position) {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) return;
        // A copy: the service hands back the same list when it finds no stored entries.
        List<ContentItem> moved = new ArrayList<>(MainApplication.getInstance().getCollectionService()
                .moveContentItem((List<ContentItem>) items, collectionInfo, fromPosition, toPosition));
        // Refilling the existing list rather than replacing it keeps the caller's list in the new
        // order, so that list must be mutable. Without the copy, clear would also empty the result
        // whenever the service returns this same list.
        items.clear();
        items.addAll(moved);
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        // This runs whether or not the drop succeeded, so every row is rebound from the list as
        // onMoveItem left it.
        notifyDataSetChanged();
    }

    // endregion
}
