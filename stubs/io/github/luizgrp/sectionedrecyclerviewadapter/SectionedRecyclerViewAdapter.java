package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for SectionedRecyclerViewAdapter (the library is not served by the registry): a
 * RecyclerView adapter that shows its sections one after another, in the order they were added,
 * each as its header row (if it has one) and its item rows. Every added section gets two view
 * types of its own (header, item), so rows of different sections never share a recycled holder.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Map<String, Section> sections = new LinkedHashMap<>();
    private final Map<Section, Integer> headerViewTypes = new IdentityHashMap<>();
    private final Map<Integer, Section> sectionsByViewType = new HashMap<>();
    private int nextViewType = 0;

    /** Adds the section under a generated tag, which is returned. */
    public String addSection(Section section) {
        String tag = UUID.randomUUID().toString();
        addSection(tag, section);
        return tag;
    }

    /** Adds the section at the end, replacing any section already added under the tag. */
    public void addSection(String tag, Section section) {
        removeSection(tag);
        sections.put(tag, section);
        headerViewTypes.put(section, nextViewType);
        sectionsByViewType.put(nextViewType, section);
        sectionsByViewType.put(nextViewType + 1, section);
        nextViewType += 2;
    }

    /** The section added under the tag, or null. */
    public Section getSection(String tag) {
        return sections.get(tag);
    }

    public void removeSection(String tag) {
        Section section = sections.remove(tag);
        if (section != null) {
            Integer viewType = headerViewTypes.remove(section);
            sectionsByViewType.remove(viewType);
            sectionsByViewType.remove(viewType + 1);
        }
    }

    public void removeAllSections() {
        sections.clear();
        headerViewTypes.clear();
        sectionsByViewType.clear();
    }

    /** The section that shows the row at position. */
    public Section getSectionForPosition(int position) {
        int start = 0;
        for (Section section : sections.values()) {
            int total = section.getSectionItemsTotal();
            if (position < start + total) return section;
            start += total;
        }
        throw new IndexOutOfBoundsException("No row at position " + position);
    }

    /** The row's index among its section's items; the header row is not counted. */
    public int getPositionInSection(int position) {
        int start = 0;
        for (Section section : sections.values()) {
            int total = section.getSectionItemsTotal();
            if (position < start + total) return position - start - (section.hasHeader() ? 1 : 0);
            start += total;
        }
        throw new IndexOutOfBoundsException("No row at position " + position);
    }

    /** The library's row kinds: 0 for a section's header, 2 for a loaded item. */
    public int getSectionItemViewType(int position) {
        return getItemViewType(position) % 2 == 0 ? 0 : 2;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections.values()) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (Section section : sections.values()) {
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                boolean isHeader = section.hasHeader() && position == start;
                return headerViewTypes.get(section) + (isHeader ? 0 : 1);
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("No row at position " + position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Section section = sectionsByViewType.get(viewType);
        if (section == null) {
            throw new IllegalStateException("No section for view type " + viewType);
        }
        boolean isHeader = viewType % 2 == 0;
        int layout = isHeader ? section.getHeaderResourceId() : section.getItemResourceId();
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return isHeader ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (Section section : sections.values()) {
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                int offset = position - start;
                if (section.hasHeader()) {
                    if (offset == 0) {
                        section.onBindHeaderViewHolder(holder);
                        return;
                    }
                    offset--;
                }
                section.onBindItemViewHolder(holder, offset);
                return;
            }
            start += total;
        }
    }
}
