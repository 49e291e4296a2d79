/*
 * Shows a search panel as one RecyclerView with up to two sections: top searches passed in as
 * arguments, and a search history kept as lines in a file under the app's files directory.
 * newInstance packs the file name, history limit and top searches into arguments. onCreate reads
 * them and loads the history before onCreateView builds the sectioned adapter on a wrapping
 * flexbox layout. addSearch, single deletes and the clear dialog each change searchHistory,
 * rewrite the file, add or remove the "search_history" section and refresh the whole adapter,
 * while taps are passed to the optional SearchListener.
 */
package vn.dalrarix.VOALearningEnglish.ui.search

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import vn.dalrarix.VOALearningEnglish.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import app.util.StoragePaths
import org.apache.commons.io.IOUtils
import androidx.core.content.ContextCompat
import app.collection2.ItemViewHolder

class SearchFragment : Fragment() {
    /**
     * Name relative to the app's files directory; when null or empty, loadHistory and saveHistory
     * do nothing, so the history lives only in memory.
     */
    private var historyFile: String? = null
    private var topSearches = mutableListOf<String>()
    private var searchHistory = mutableListOf<String>()
    /**
     * Int.MAX_VALUE means no trimming; the limit is applied only in addSearch, so a longer file
     * loads in full until the next search is added.
     */
    private var historyLimit = Int.MAX_VALUE
    /**
     * Set in onCreateView, so addSearch must not run before the view exists or the adapter access
     * throws after the file was already written.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var recyclerAdapter: SectionedRecyclerViewAdapter
    private var listener: SearchListener? = null

    interface SearchListener {
        fun onTopSearchClick(searchText: String?, index: Int)
        fun onHistoryClick(searchText: String?, index: Int)
    }

    /**
     * Trimming and lowercasing make " Cats " and "cats" one entry. Example: history [a, b, c] plus
     * "C" finds index 2, removes it and inserts at the front, giving [c, a, b]; adding "A" to [a,
     * b] finds index 0 and leaves the order unchanged.
     */
    fun addSearch(searchText: String) {
        val item = searchText.trim().lowercase()
        if (item.length == 0)
            return

        val index = searchHistory.indexOf(item)
        // Add search item into list
        if (index < 0) {
            // Not found -> add to top
            searchHistory.add(0, item)
        } else if (index > 0) {
            // Found but not at top -> then move to top
            searchHistory.removeAt(index)
            searchHistory.add(0, item)
        }
        // The oldest entries beyond the limit are dropped.
        while (searchHistory.size > historyLimit) searchHistory.removeAt(searchHistory.size - 1)

        // Runs even when nothing moved, so the file always matches the list after a search.
        saveHistory()

        // Notify data has changed
        if (recyclerAdapter.getSection("search_history") == null)
            // The section is absent when the history was empty at view creation or after a clear
            // or last delete; adding it here places it after any top-search section.
            recyclerAdapter.addSection("search_history", SearchSection("Search History", R.layout.view_list_item))
        recyclerAdapter.notifyDataSetChanged()
    }

    fun getListener(): SearchListener? {
        return listener
    }

    /**
     * Always starts from an empty list, so a missing file, an unusable name or a read error all
     * end with no history rather than stale entries.
     */
    fun loadHistory() {
        // Reset history
        searchHistory = ArrayList()

        // Check valid history file
        if (historyFile.isNullOrEmpty()) {
            return
        }

        // requireContext throws when the fragment is detached, so this and saveHistory are only
        // valid while attached.
        val applicationContext = (requireContext()).getApplicationContext()
        val filePath: String =
            applicationContext.getFilesDir()
                .toString() + "/" + historyFile
        // The isFile check lets a first run, before anything was saved, yield an empty history
        // without an exception.
        if (File(filePath).isFile()) {
            try {
                val lines: List<String> =
                    FileInputStream(filePath).use { IOUtils.readLines(it, Charset.defaultCharset()) }
                searchHistory = lines as MutableList<String>
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Writes every entry as its own line in the default charset, the same path and charset that
     * loadHistory reads back, so order is kept across launches.
     */
    fun saveHistory() {
        // Check valid history file
        if (historyFile.isNullOrEmpty()) {
            return
        }

        val applicationContext = (requireContext()).getApplicationContext()
        val filePath: String =
            applicationContext.getFilesDir()
                .toString() + "/" + historyFile
        // When no stream comes back, nothing is written and the in-memory list stays as it is.
        val outputStream: FileOutputStream = StoragePaths.openOutputFile(filePath) ?: return
        try {
            outputStream.use { IOUtils.writeLines(searchHistory, null, it, Charset.defaultCharset()) }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun setListener(listener: SearchListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments the top searches and history stay empty and historyFile stays null, so
        // nothing is persisted.
        val bundle = getArguments()
        if (bundle != null) {
            // The arguments are expected to carry this list, as newInstance always puts it.
            topSearches = bundle.getStringArrayList("topSearches") as MutableList<String>
            historyFile = bundle.getString("historyFile")
            historyLimit = bundle.getInt("historyLimit", Int.MAX_VALUE)

            // Load search history
            loadHistory()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout's root view must itself be a RecyclerView for the cast below.
        var view = inflater.inflate(R.layout.fragment_search, container, false)

        // Setup theme
        recyclerView = view as RecyclerView
        recyclerView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.default_accent_color))

        recyclerAdapter = SectionedRecyclerViewAdapter()
        // Sections are added only when they have items, so no empty header is shown; top searches
        // come first.
        if (topSearches.size > 0) {
            recyclerAdapter.addSection(
                "top_search",
                SearchSection("Top Searches", R.layout.view_search_item)
            )
        }
        if (searchHistory.size > 0) {
            recyclerAdapter.addSection(
                "search_history",
                SearchSection("Search History", R.layout.view_list_item)
            )
        }

        // create Layout Manager
        val manager = FlexboxLayoutManager(getContext())
        // Row direction with wrapping lets the top-search items flow side by side and break onto
        // new lines, each sized by its own layout.
        manager.setFlexDirection(FlexDirection.ROW)
        manager.setFlexWrap(FlexWrap.WRAP)
        manager.setJustifyContent(JustifyContent.FLEX_START)

        recyclerView.setLayoutManager(manager)
        recyclerView.setAdapter(recyclerAdapter)
        return recyclerView
    }

    /**
     * The item layout id doubles as the section's kind: view_search_item means top searches,
     * view_list_item means history, and any other id gives zero items and no item holder.
     */
    private inner class SearchSection(title: String, itemLayoutId: Int) :
        Section(SectionParameters.builder().headerResourceId(R.layout.view_header).itemResourceId(itemLayoutId).build()) {
        private var title: String? = null

        init {
            this.title = title
        }

        public override fun getContentItemsTotal(): Int {
            if (getItemResourceId() == R.layout.view_search_item)
                return topSearches.size
            else if (getItemResourceId() == R.layout.view_list_item)
                return searchHistory.size
            else
                return 0
        }

        public override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
            val holder: ItemViewHolder = ItemViewHolder(view)
            holder.actionView
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.ui_top_bar_title_color))
            return holder
        }

        /**
         * Only the history header shows its action view, used as a delete icon that opens the
         * clear dialog; the top-search header hides it.
         */
        public override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
            if (holder is ItemViewHolder) {
                holder.titleView.setText(title)
                if (getItemResourceId() == R.layout.view_search_item)
                    holder.actionView.setVisibility(View.GONE)
                else if (getItemResourceId() == R.layout.view_list_item) {
                    holder.actionView.setVisibility(View.VISIBLE)
                    holder.actionView.setTextSize(20f)
                    holder.actionView.setText("{gmi-delete}")
                    holder.actionView.setOnClickListener { v: View? -> this.showClearHistoryDialog() }
                }
            }
        }

        public override fun getItemViewHolder(view: View): RecyclerView.ViewHolder? {
            if (getItemResourceId() == R.layout.view_search_item) {
                return TopSearchViewHolder(view)
            } else if (getItemResourceId() == R.layout.view_list_item) {
                return HistoryViewHolder(view)
            } else {
                return null
            }
        }

        /**
         * Position is counted within this section. Click lambdas capture it at bind time; because
         * every change calls notifyDataSetChanged, rows are rebound and the captured positions
         * stay current.
         */
        public override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is TopSearchViewHolder) {
                holder.label.setText(topSearches.get(position))
                holder.label
                    .setOnClickListener { v: View ->
                        this.notifyTopSearchClicked(
                            position,
                            v
                        )
                    }
            } else if (holder is HistoryViewHolder) {
                holder.label.setText(searchHistory.get(position))
                holder.label
                    .setOnClickListener { v: View ->
                        this.notifyHistoryClicked(
                            position,
                            v
                        )
                    }
                holder.deleteButton.setOnClickListener { v: View ->
                    this.removeHistoryItem(
                        position,
                        v
                    )
                }
            }
        }

        /**
         * Only the negative button clears; the neutral button just closes the dialog.
         */
        private fun showClearHistoryDialog() {
            val builder = AlertDialog.Builder(requireContext())
            builder
                .setTitle("Search History")
                .setMessage("Do you want to clear them all?")
                .setNeutralButton("Cancel", null)
                .setNegativeButton("Yes, sure!",
                    DialogInterface.OnClickListener { dialog: DialogInterface?, id: Int ->
                        this.clearHistory(
                            dialog,
                            id
                        )
                    })
                .show()
        }

        /**
         * Replaces the list, writes an empty file and drops the section so its header disappears;
         * addSearch re-adds it later.
         */
        private fun clearHistory(dialog: DialogInterface?, id: Int) {
            searchHistory = ArrayList()
            saveHistory()

            // Notify data set changed
            recyclerAdapter.removeSection("search_history")
            recyclerAdapter.notifyDataSetChanged()
        }

        /**
         * Clicks are ignored when no listener is set; the listener gets the text and its index
         * within the top searches.
         */
        private fun notifyTopSearchClicked(position: Int, view: View?) {
            var listener = getListener()
            if (listener != null)
                listener.onTopSearchClick(topSearches.get(position), position)
        }

        protected fun notifyHistoryClicked(position: Int, view: View?) {
            var listener = getListener()
            if (listener != null)
                listener.onHistoryClick(searchHistory.get(position), position)
        }

        /**
         * Saves right after removing, then drops the section when the last entry goes so an empty
         * header is not left behind.
         */
        private fun removeHistoryItem(position: Int, view: View?) {
            searchHistory.removeAt(position)
            saveHistory()
            val newItemCount = searchHistory.size
            if (newItemCount == 0) {
                recyclerAdapter.removeSection("search_history")
            }
            recyclerAdapter.notifyDataSetChanged()
        }
    }

    class TopSearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val label: TextView

        init {
            // Fails at creation if the item layout lacks a text view with this id.
            this.label = itemView.findViewById(R.id.text)!!
        }
    }

    class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iconView: ImageView
        val label: TextView
        val deleteButton: ImageView

        /**
         * Both history icons share one tint color, applied once per holder rather than on every
         * bind.
         */
        init {
            iconView = itemView.findViewById(R.id.icon)!!
            label = itemView.findViewById(R.id.text)!!
            deleteButton = itemView.findViewById(R.id.action)!!

            // Set color
            val iconColor = ContextCompat.getColor(
                itemView.getContext(),
                R.color.ui_top_bar_bg_color
            )
            iconView.setColorFilter(iconColor)
            deleteButton.setColorFilter(iconColor)
        }
    }

    companion object {
        /**
         * The list is copied into an ArrayList because the bundle stores string lists only as
         * ArrayList.
         */
        fun newInstance(historyFile: String, topSearches: List<String>, historyLimit: Int): SearchFragment {
            val fragment = SearchFragment()

            val bundle = Bundle()
            bundle.putString("historyFile", historyFile)
            bundle.putInt("historyLimit", historyLimit)
            bundle.putStringArrayList(
                "topSearches",
                ArrayList<String>(topSearches)
            )
            fragment.setArguments(bundle)

            return fragment
        }
    }
}
