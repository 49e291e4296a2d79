package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for SectionedRecyclerViewAdapter's Section (the library is not served by the registry):
 * one block of rows in a {@link SectionedRecyclerViewAdapter}, an optional header row followed by
 * getContentItemsTotal() item rows, each inflated from the layouts of its
 * {@link SectionParameters}.
 */
public abstract class Section {
    private final Integer itemResourceId;
    private final Integer headerResourceId;

    public Section(SectionParameters sectionParameters) {
        itemResourceId = sectionParameters.itemResourceId;
        headerResourceId = sectionParameters.headerResourceId;
    }

    public final Integer getItemResourceId() {
        return itemResourceId;
    }

    public final Integer getHeaderResourceId() {
        return headerResourceId;
    }

    public final boolean hasHeader() {
        return headerResourceId != null;
    }

    /** Rows of this section in the adapter: the items plus the header row, if any. */
    public final int getSectionItemsTotal() {
        return getContentItemsTotal() + (hasHeader() ? 1 : 0);
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /** Only called for a section with a header layout, which must then override it. */
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        throw new UnsupportedOperationException("getHeaderViewHolder is not overridden");
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }
}
