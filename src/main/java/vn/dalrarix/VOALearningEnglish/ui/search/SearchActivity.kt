/*
 * Runs the search screen: a SearchView in the toolbar, a SearchFragment with top searches and
 * history, and a PlaylistFragment that lists results. Typing rebuilds a dropdown of word
 * suggestions cut from titles the CollectionViewModel finds. Submitting records the query in
 * history, reveals the results fragment and asks the view model to search. Taps on history, top
 * searches and suggestions, and ACTION_SEARCH intents, reach onQueryTextSubmit through setQuery
 * with submit set. Clearing the text swaps back to the explorer.
 */
package vn.dalrarix.VOALearningEnglish.ui.search

import androidx.cursoradapter.widget.CursorAdapter
import androidx.cursoradapter.widget.SimpleCursorAdapter
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.SearchView
import app.collection2.CollectionViewModel
import app.collection2.PlaylistFragment
import app.di.AppConfig
import app.links.MediaCollection
import app.util.AndroidUtils
import dagger.hilt.android.AndroidEntryPoint
import app.analytics.Analytics
import javax.inject.Inject
import viewbinding.SearchBarBinding
import vn.dalrarix.VOALearningEnglish.R

@AndroidEntryPoint
class SearchActivity : Hilt_SearchActivity(), SearchView.OnQueryTextListener,
  SearchView.OnSuggestionListener, SearchFragment.SearchListener {

  @Inject
  lateinit var appConfig: AppConfig

  private lateinit var binding: SearchBarBinding
  private lateinit var explorerFragment: SearchFragment
  private lateinit var resultsFragment: PlaylistFragment
  private lateinit var searchTextView: AppCompatAutoCompleteTextView
  private lateinit var suggestionsAdapter: SimpleCursorAdapter
  /**
   * The list the current suggestion cursor was built from; onSuggestionClick maps a row position
   * back to its text.
   */
  private var currentSuggestions: List<String>? = null

  /**
   * Casts the results fragment's view model; the cast throws if it is another type.
   */
  val collectionViewModel: CollectionViewModel
    get() = resultsFragment.viewModel as CollectionViewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    enableEdgeToEdge()
    super.onCreate(savedInstanceState)

    binding = SearchBarBinding.inflate(layoutInflater)
    setContentView(binding.root)

    binding.emptyState.toolbar.setNavigationIcon(R.drawable.ic_back)
    binding.emptyState.toolbar.title = ""
    binding.searchView.setIconifiedByDefault(false)
    setSupportActionBar(binding.emptyState.toolbar)

    val appBar = binding.appBar
    AndroidUtils.applyTopInsetTo(appBar)

    // The explorer gets the history file name, the configured top searches and the history limit,
    // and reports taps on its entries back to this activity.
    explorerFragment = SearchFragment.newInstance(HISTORY_FILE, appConfig.topSearches, appConfig.historyLimit)
    explorerFragment.setListener(this)

    val collection = MediaCollection(null, -300)
    resultsFragment = PlaylistFragment.newInstance(collection)

    // Looks up the SearchView's internal text field by its appcompat id so it can be restyled; the
    // !! throws if the layout lacks it.
    searchTextView =
      binding.searchView.findViewById(androidx.appcompat.R.id.search_src_text)!!
    (searchTextView.layoutParams as LinearLayout.LayoutParams).apply {
      // Sets the left margin to the toolbar's height and keeps the other three margins as they
      // were.
      setMargins(
        binding.emptyState.toolbar.layoutParams.height,
        topMargin,
        rightMargin,
        bottomMargin
      )
    }
    searchTextView.setBackgroundResource(R.drawable.search_plate)
    searchTextView.setHintTextColor(0x80FFFFFF.toInt())
    searchTextView.setTextColor(Color.WHITE)
    // The voice and close buttons may be absent, hence the safe calls.
    binding.searchView.findViewById<ImageView>(androidx.appcompat.R.id.search_voice_btn)
      ?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
    binding.searchView.findViewById<ImageView>(androidx.appcompat.R.id.search_close_btn)
      ?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)

    val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
    // Links the SearchView to the searchable configuration registered for this activity's
    // component.
    binding.searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
    binding.searchView.setOnQueryTextListener(this)

    // CursorAdapter needs an _id column; the same three columns are used for every cursor built in
    // onQueryTextChange.
    val emptyCursor = MatrixCursor(arrayOf("_id", "title", "icon"))
    // Maps the title column to R.id.text and the icon column to R.id.icon in each suggestion row.
    suggestionsAdapter = SimpleCursorAdapter(
      this,
      R.layout.suggestion,
      emptyCursor,
      arrayOf("title", "icon"),
      intArrayOf(R.id.text, R.id.icon),
      CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER
    )
    binding.searchView.setSuggestionsAdapter(suggestionsAdapter)
    binding.searchView.setOnSuggestionListener(this)
    binding.searchView.requestFocus()
    // Sets empty text without submitting, so no search runs at start.
    binding.searchView.setQuery("", false)

    // Both fragments are attached at the start; the second transaction hides the results, so the
    // explorer shows until a query is submitted.
    supportFragmentManager.beginTransaction()
      .replace(R.id.host, explorerFragment)
      .replace(R.id.results, resultsFragment)
      .commit()
    // Hide results view by default.
    supportFragmentManager.beginTransaction()
      .hide(resultsFragment)
      .commit()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Removes the activity as listener, so the fragment keeps no reference to it after destroy.
    explorerFragment.setListener(null)
  }

  /**
   * Submits the tapped top search as if typed, which runs onQueryTextSubmit.
   */
  override fun onTopSearchClick(text: String?, position: Int) {
    binding.searchView.setQuery(text, true)
  }

  override fun onHistoryClick(text: String?, position: Int) {
    binding.searchView.setQuery(text, true)
  }

  /**
   * An ACTION_SEARCH intent delivered to this running activity carries its text in
   * SearchManager.QUERY, which is submitted the same way.
   */
  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    if (Intent.ACTION_SEARCH == intent.action) {
      val query = intent.getStringExtra(SearchManager.QUERY)
      binding.searchView.setQuery(query, true)
    }
  }

  /**
   * Runs on each edit. An empty trimmed query brings back the explorer, and the suggestion cursor
   * is rebuilt every time; it is empty for queries under two characters. Returning false leaves
   * SearchView's default handling in place.
   */
  override fun onQueryTextChange(searchText: String): Boolean {
    val query = searchText.trim().lowercase()
    if (query.isEmpty()) {
      supportFragmentManager.beginTransaction()
        .hide(resultsFragment)
        .show(explorerFragment)
        .commit()
    }

    val suggestions = buildSuggestions(query)
    val cursor = MatrixCursor(arrayOf("_id", "title", "icon"))
    for (i in suggestions.indices) {
      cursor.addRow(arrayOf<Any>(i, suggestions[i], R.drawable.ic_search))
    }
    // changeCursor also closes the previous cursor.
    suggestionsAdapter.changeCursor(cursor)
    currentSuggestions = suggestions
    return false
  }

  /**
   * Input that trims to nothing is consumed without action. Otherwise the lowercased query is
   * saved to history, focus leaves the field, results are shown, the view model is queried and the
   * search is tracked. Returning true keeps SearchView from launching its own search intent.
   */
  override fun onQueryTextSubmit(searchText: String): Boolean {
    val query = searchText.trim().lowercase()
    if (query.isEmpty()) {
      return true
    }

    explorerFragment.addSearch(query)
    binding.searchView.clearFocus()
    supportFragmentManager.beginTransaction()
      .show(resultsFragment)
      .commit()
    collectionViewModel.searchItems(query, true)
    collectionViewModel.search(query)
    Analytics.trackSearch(query)
    return true
  }

  /**
   * Positions past the end of the last built list are ignored; otherwise the suggestion is
   * submitted. Returning true keeps SearchView from handling the click itself.
   */
  override fun onSuggestionClick(position: Int): Boolean {
    if (position >= currentSuggestions!!.size) {
      return true
    }
    binding.searchView.setQuery(currentSuggestions!![position], true)
    return true
  }

  /**
   * Returning false keeps SearchView's default behaviour when a suggestion is selected.
   */
  override fun onSuggestionSelect(position: Int): Boolean {
    return false
  }

  /**
   * The toolbar's home button first clears focus from the text field, and goes back only when the
   * field is not focused. Every item is reported as handled.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      if (!searchTextView.isFocused) {
        onBackPressedDispatcher.onBackPressed()
      } else {
        binding.searchView.clearFocus()
      }
    }
    return true
  }

  override fun onResume() {
    super.onResume()
    Analytics.trackScreen("Search")
  }

  /**
   * Turns each title containing the query into the whole word around the match; a linked set drops
   * duplicates and keeps first-seen order. For the title "Learning English Daily" and the query
   * "gli", the match is at 11, start walks back to the space at 8 and then steps to 9, end walks
   * from 14 to the space at 16, and the suggestion is "english".
   */
  fun buildSuggestions(text: String): List<String> {
    val query = text.trim().lowercase()
    if (query.length < 2) return ArrayList()

    val contentItems = collectionViewModel.searchItems(query, false)
    val suggestions = linkedSetOf<String>()

    for (item in contentItems) {
      // The !! throws for an item without a title.
      val title = item.title!!
      val lowerTitle = title.lowercase()
      val index = lowerTitle.indexOf(query)
      if (index < 0) continue

      // Expand match to surrounding letters/digits only, stopping at spaces/punctuation
      var start = index
      // Stops at a non-letter, non-digit character or at -1; the increment after it moves start
      // onto the word's first character.
      while (start >= 0 && lowerTitle[start].isLetterOrDigit()) start--
      start++
      var end = index + query.length
      while (end < lowerTitle.length && lowerTitle[end].isLetterOrDigit()) end++

      lowerTitle.substring(start, end).let { word ->
        if (word !in suggestions) suggestions.add(word)
      }
    }
    return suggestions.toList()
  }

  companion object {
    private const val HISTORY_FILE = "search_history.txt"
  }
}
