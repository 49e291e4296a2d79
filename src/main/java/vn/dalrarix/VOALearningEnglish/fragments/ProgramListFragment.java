/*
 * Shows the fixed audio and video programs as a grid of cover images in two collapsible sections,
 * and opens the matching program collection when a cover is tapped. onCreateView builds one
 * ProgramSection per media type from parallel title and image arrays. The grid's column count
 * comes from the screen width, and headers span the full row. A tap turns the adapter position
 * back into a section and an index, then looks the title up among the known program collections by
 * id range and name. The result goes to appNavigator.
 */
package vn.dalrarix.VOALearningEnglish.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.di.AppNavigator;
import app.links.MediaCollection;
import app.util.AndroidUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import vn.dalrarix.VOALearningEnglish.R;
import vn.dalrarix.VOALearningEnglish.ui.AspectRatioImageView;

public class ProgramListFragment extends Fragment {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Assigned from outside this class and used only by openProgram to open the chosen collection.
     */
    public AppNavigator appNavigator;

    private SectionedRecyclerViewAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Current column count, read by the span size lookup on every call, so changing it also widens
     * headers to the new row width.
     */
    private int spanCount;

    /**
     * Titles of the audio programs, index-aligned with audioImages. They are not shown on screen;
     * they are only matched against collection names in findProgram, so each must equal a
     * collection name exactly for its cover to open anything.
     */
    public static final String[] audioNames = new String[] {
            "As It Is",
            "America's National Parks",
            "American Mosaic",
            "American Stories",
            "In the News",
            "Business",
            "Education",
            "Everyday Grammar",
            "Health Report",
            "Science in the News",
            "Personal Technology",
            "People in America",
            "The Making of a Nation",
            "This is America",
            "The Year in Review",
            "Words and Their Stories",
            "What's Trending?",
            "VOA Newscast"
    };

    /**
     * Cover drawable for the audio title at the same index. The section's item count comes from
     * the titles array, so both arrays hold 18 entries.
     */
    public static final int[] audioImages = new int[] {
        R.drawable.as_it_is,
        R.drawable.america_national_parks,
        R.drawable.american_mosaic,
        R.drawable.american_stories,
        R.drawable.in_the_news,
        R.drawable.business,
        R.drawable.education_report,
        R.drawable.everyday_grammar,
        R.drawable.health_report,
        R.drawable.science_in_the_news,
        R.drawable.personal_technology,
        R.drawable.people_in_america,
        R.drawable.the_making_of_a_nation,
        R.drawable.this_is_america,
        R.drawable.the_year_in_review,
        R.drawable.words_and_their_stories,
        R.drawable.what_trending,
        R.drawable.voa_newscast
    };

    /**
     * Video program titles, matched against collection names like audioNames and aligned with
     * videoImages by index.
     */
    public static final String[] videoNames = new String[] {
        "Agriculture Report",
        "Economics Report",
        "Education Report",
        "Health Report",
        "Lifestyles",
        "Technology Report",
        "News Words",
        "English in a Minute",
        "English @ the Movies",
        "Everyday Grammar TV",
        "Talk2Us"
    };

    public static final int[] videoImages = new int[] {
        R.drawable.agriculture_report,
        R.drawable.economics_report,
        R.drawable.education_report,
        R.drawable.health_report,
        R.drawable.lifestyles,
        R.drawable.technology_report,
        R.drawable.news_words,
        R.drawable.english_in_a_minute,
        R.drawable.english_at_the_movies,
        R.drawable.everyday_grammar,
        R.drawable.talk2us

    };

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.recycler_fragment, container, false);
        ButterKnife.bind(this, rootView);

        adapter = new SectionedRecyclerViewAdapter();
        // -1 and -2 are the section types passed to findProgram. The header
        // shows "Audios" only for -1 and "Videos" for anything else.
        adapter.addSection(new ProgramSection(-1, audioNames, audioImages));//Audios
        adapter.addSection(new ProgramSection(-2, videoNames, videoImages));//Videos

        // Computed before the grid is built, so the first layout already uses the column count for
        // this screen.
        spanCount = computeSpanCount();

        layoutManager = new GridLayoutManager(getContext(), spanCount);
        // The anonymous lookup reads the spanCount field and adapter on each call instead of
        // capturing values, so onConfigurationChanged only needs to update the field and the
        // manager.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Section headers span the whole row
                return (adapter.getSectionItemViewType(position) == 0) ? spanCount : 1;
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setAdapter(adapter);

        return rootView;
    }

    /**
     * Aims at one column per 200 dp of screen width, clamped to 2 through 4. For example, 1080 px
     * at density 2.625 gives 1080 / 525 ≈ 2.06, rounded to 2. 2560 px at density 2 gives 6.4,
     * rounded to 6 and cut to 4.
     */
    int computeSpanCount() {
        DisplayMetrics displayMetrics = AndroidUtils.INSTANCE.getDisplayMetrics();
        float cellSize = 200;
        return Math.min(Math.max(Math.round(displayMetrics.widthPixels / (displayMetrics.density * cellSize)), 2), 4);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The width may differ after a configuration change, so the count is recomputed and the
        // adapter redrawn, letting headers and items take the new span sizes.
        spanCount = computeSpanCount();
        layoutManager.setSpanCount(spanCount);
        adapter.notifyDataSetChanged();
    }

    /**
     * One collapsible group of program covers with its own header. titles and images are the
     * parallel arrays given to the constructor, and sectionType is the value handed to
     * findProgram.
     */
    class ProgramSection extends Section {

        boolean expanded = true;
        int sectionType;
        String[] titles;
        int[] images;

        public ProgramSection(int sectionType, String[] itemTitles, int[] images) {
            super(SectionParameters.builder().headerResourceId(R.layout.program_section_header).itemResourceId(R.layout.program_item).build());
            this.sectionType = sectionType;
            this.titles = itemTitles;
            this.images = images;
        }

        @Override
        public int getContentItemsTotal() {
            // A collapsed section reports no items, so the adapter shows only its header.
            return expanded ? titles.length : 0;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ProgramItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ProgramItemViewHolder itemHolder = (ProgramItemViewHolder) holder;
            // position here is the index within this section, so it indexes images directly.
            itemHolder.coverImage.setImageResource(images[position]);
            // The listener is set on every bind because holders are recycled. The click reads the
            // holder's adapter position at click time instead of capturing the bound position.
            itemHolder.rootView.setOnClickListener(view -> onItemClick(itemHolder, view));
        }

        void onItemClick(ProgramItemViewHolder holder, View view) {
            // getAdapterPosition counts across both sections, header rows included, and
            // openProgram maps it back to a section and an index.
            openProgram(holder.getAdapterPosition());
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new ProgramHeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            ProgramHeaderViewHolder headerHolder = (ProgramHeaderViewHolder) holder;
            headerHolder.titleText.setText(sectionType == -1 ? "Audios" : "Videos");
            // Up arrow while expanded, down arrow while collapsed.
            headerHolder.arrowImage.setImageResource(expanded ? R.drawable.ic_keyboard_arrow_up_black_20dp : R.drawable.ic_keyboard_arrow_down_black_20dp);
            headerHolder.rootView.setOnClickListener(view -> onHeaderClick(headerHolder, view));
        }

        void onHeaderClick(ProgramHeaderViewHolder holder, View view) {
            // Flips the state and updates this header's arrow directly. It then redraws
            // everything, so getContentItemsTotal is read again and the items appear or disappear.
            expanded = !expanded;
            holder.arrowImage.setImageResource(expanded ? R.drawable.ic_keyboard_arrow_up_black_20dp : R.drawable.ic_keyboard_arrow_down_black_20dp);
            adapter.notifyDataSetChanged();
        }

    }

    class ProgramItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.cover_image)
        AspectRatioImageView coverImage;

        @BindView(R.id.card)
        View rootView;

        public ProgramItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class ProgramHeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title_text)
        TextView titleText;

        @BindView(R.id.arrow_image)
        ImageView arrowImage;

        @BindView(R.id.root)
        View rootView;

        public ProgramHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private void openProgram(int position) {
        // Any exception in the lookup, for example from a position that is no longer in the list,
        // is caught and the tap does nothing.
        try {
            ProgramSection section = (ProgramSection) this.adapter.getSectionForPosition(position);
            int idx = this.adapter.getPositionInSection(position);
            if (idx < section.titles.length) {
                MediaCollection collection = findProgram(section.sectionType, section.titles[idx]);
                if (collection != null) {
                    appNavigator.openCollection(collection, getActivity());
                }
            }
        } catch (Exception e) {
            //Do nothing.
        }
    }

    /**
     * The program of the current table with this title: audio programs (section type -1) have ids
     * -101 to -199, video programs (-2) ids -201 to -299.
     */
    static MediaCollection findProgram(int sectionType, String title) {
        // Integer division truncates toward zero. So id -105 gives -105 / 100 = -1 and matches
        // audio, while -205 gives -2 and matches video. The first match in the map's iteration
        // order is returned, or null when none matches.
        for (MediaCollection collection : MediaCollection.Companion.getPROGRAMS().values()) {
            if (collection.getCollectionId() / 100 == sectionType && collection.getName().equals(title)) {
                return collection;
            }
        }
        return null;
    }
}
