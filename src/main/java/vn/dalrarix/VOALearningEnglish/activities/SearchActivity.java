/*
 * Runs a search screen with live suggestions and a results list. As the text changes,
 * onQueryTextChange fills a cursor with recent searches, then with whole words cut from the titles
 * of matching local articles and videos. On submit, the query is saved to history, local Realm
 * matches are shown at once, and a Parse query runs in the background; its reply replaces the
 * shown list only if the search view still holds that query and the activity is started. The
 * suggestions list mirrors the cursor rows, so a clicked position maps to its text.
 */
package vn.dalrarix.VOALearningEnglish.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import vn.dalrarix.VOALearningEnglish.R;
import vn.dalrarix.VOALearningEnglish.data.SearchHistory;
import vn.dalrarix.VOALearningEnglish.fragments.BaseRecyclerFragment;
import vn.dalrarix.VOALearningEnglish.data.models.Article;
import app.links.MediaCollection;
import vn.dalrarix.VOALearningEnglish.data.models.Video;
import app.analytics.Analytics;

public class SearchActivity extends AppCompatActivity
		implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {

	@BindView(R.id.search_view) SearchView mSearchView;
	@BindView(R.id.toolbar) Toolbar mToolbar;

	private SearchHistory history;
	/**
	 * True between onStart and onStop; onRemoteResults drops replies while it is false.
	 */
	private boolean started;
	/**
	 * The text of each suggestion row, in cursor order, so onSuggestionClick can index it by
	 * position; set by onQueryTextChange.
	 */
	private List<String> suggestions;
	/**
	 * The list last handed to the results fragment, either local or remote.
	 */
	private List results;
	private SimpleCursorAdapter suggestionAdapter;
	private BaseRecyclerFragment resultsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		ButterKnife.bind(this);

		mSearchView.setIconifiedByDefault(false);

		// Set up toolbar
		mToolbar.setNavigationIcon(R.drawable.ic_back);
		setSupportActionBar(mToolbar);

		history = new SearchHistory(this);

		// Set up SearchView
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		mSearchView.setOnQueryTextListener(this);

		// Create the empty suggestion list
		MatrixCursor emptyCursor = new MatrixCursor(new String[]{BaseColumns._ID, "title", "icon"});
		suggestionAdapter = new SimpleCursorAdapter(
				this,
				R.layout.search_suggestion,
				emptyCursor,
				new String[]{"title", "icon"},
				new int[]{android.R.id.text1, android.R.id.icon},
				SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER
		);
		mSearchView.setSuggestionsAdapter(suggestionAdapter);
		mSearchView.setOnSuggestionListener(this);

		mSearchView.requestFocus();
		// Sets empty text without submitting, so nothing is searched on open.
		mSearchView.setQuery("", false);

		// Create the fragment used to display results
		resultsFragment = BaseRecyclerFragment.newInstance(new MediaCollection(null, -300, ""));
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment, resultsFragment)
				.commit();
	}

	@Override
	public void onStart() {
		super.onStart();
		started = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		started = false;
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Storing the intent keeps getIntent current; setQuery with submit true sends the search
		// through onQueryTextSubmit.
		setIntent(intent);
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			mSearchView.setQuery(query, true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		// Returns true for every item, so all menu selections count as handled.
		return true;
	}

	public String getQuery() {
		return mSearchView.getQuery().toString();
	}

	/** Merges local articles and videos whose title contains the query, newest first. */
	private List searchRealm(String query) {
		ArrayList items = new ArrayList();
		if (query != null) {
			RealmResults articles = Realm.getDefaultInstance().where(Article.class)
					.contains("title", query, Case.INSENSITIVE)
					.findAll().sort("publishedTime", Sort.DESCENDING, "articleId", Sort.DESCENDING);
			RealmResults videos = Realm.getDefaultInstance().where(Video.class)
					.contains("title", query, Case.INSENSITIVE)
					.findAll().sort("publishedTime", Sort.DESCENDING, "videoId", Sort.DESCENDING);
			int i = 0, j = 0;
			while (i < articles.size() && j < videos.size()) {
				if (((Article) articles.get(i)).getPublishedTime()
						.compareToIgnoreCase(((Video) videos.get(j)).getPublishedTime()) >= 0) {
					items.add(articles.get(i++));
				} else {
					items.add(videos.get(j++));
				}
			}
			// Only one of these two loops can still have items; it appends the rest of that list
			// in order.
			while (i < articles.size()) {
				items.add(articles.get(i++));
			}
			while (j < videos.size()) {
				items.add(videos.get(j++));
			}
		}
		return items;
	}

	/**
	 * The caller passes the query already trimmed and lowercased, to match title_lowercase. The
	 * spinner is turned on here, and the captured query lets onRemoteResults check whether its
	 * reply is still current.
	 */
	private void searchRemote(String query) {
		ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery("Searchable");
		parseQuery.whereContains("title_lowercase", query);
		parseQuery.orderByDescending("pubtime");
		parseQuery.include("item");
		resultsFragment.getSwipeRefreshLayout().setRefreshing(true);
		parseQuery.findInBackground((objects, e) -> onRemoteResults(query, objects, e));
	}

	void onRemoteResults(String query, List results, ParseException e) {
		// Ignore replies that arrive after onStop, or whose query no longer equals the text in the
		// search view (trimmed and lowercased, as the query was).
		if (!started || !query.equals(mSearchView.getQuery().toString().trim().toLowerCase())) {
			return;
		}
		// Stale replies leave the spinner alone; on an error or an empty reply the local results
		// stay on screen.
		resultsFragment.getSwipeRefreshLayout().setRefreshing(false);
		if (e != null || results.size() == 0) {
			return;
		}
		ArrayList remoteResults = new ArrayList();
		for (Object o : results) {
			ParseObject parseObject = (ParseObject) o;
			// Only the first entry of each row's item list is used; targets of other classes are
			// skipped.
			if (parseObject.containsKey("item") && parseObject.getList("item") != null
					&& parseObject.getList("item").size() != 0) {
				ParseObject target = (ParseObject) parseObject.getList("item").get(0);
				if (target.getClassName().equals("Article")) {
					remoteResults.add(Article.fromParseObject(target));
				} else if (target.getClassName().equals("Video")) {
					remoteResults.add(Video.fromParseObject(target));
				}
			}
		}
		// The remote list replaces the local results in full rather than adding to them.
		this.results = remoteResults;
		resultsFragment.setItems(this.results);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Normalised the same way as onQueryTextSubmit, so it matches the lowercased titles below.
		newText = newText.trim().toLowerCase();
		MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID, "title", "icon"});

		// Show recent searches
		ArrayList<String> recentSearches = history.getRecentSearches(newText);
		for (int i = 0; i < recentSearches.size(); i++) {
			cursor.addRow(new Object[]{i, recentSearches.get(i), R.drawable.ic_history_black});
		}

		if (newText.length() > 0) {
			List realmResults = searchRealm(newText);
			TreeSet<String> suggestionsSet = new TreeSet<>();
			for (Object object : realmResults) {
				String title;
				if (object instanceof Article) {
					title = ((Article) object).getTitle();
				} else if (object instanceof Video) {
					title = ((Video) object).getTitle();
				} else {
					title = null;
				}
				if (title != null) {
					title = title.toLowerCase();
					int pos = title.indexOf(newText);
					if (pos >= 0) {
						// Expand the match to the whole words around it
						int start = title.substring(0, pos).lastIndexOf(" ") + 1;
						int end = title.indexOf(" ", pos + newText.length());
						if (end < 0) {
							end = title.length();
						}
						String sub = title.substring(start, end);
						// Strips punctuation from both ends, so "english," becomes "english"; a
						// fragment with no letters or digits becomes empty and is dropped.
						while (sub.length() > 0 && !Character.isLetterOrDigit(sub.charAt(0))) {
							sub = sub.substring(1);
						}
						while (sub.length() > 0 && !Character.isLetterOrDigit(sub.charAt(sub.length() - 1))) {
							sub = sub.substring(0, sub.length() - 1);
						}
						if (sub.length() != 0 && !suggestionsSet.contains(sub)) {
							suggestionsSet.add(sub);
						}
					}
				}
			}
			for (String suggestion : suggestionsSet) {
				// Appending each suggestion to recentSearches keeps that list aligned with the
				// cursor rows; it becomes the suggestions field.
				cursor.addRow(new Object[]{recentSearches.size(), suggestion, R.drawable.ic_search_black_24dp});
				recentSearches.add(suggestion);
			}
		}

		// changeCursor closes the previous cursor.
		suggestionAdapter.changeCursor(cursor);
		suggestions = recentSearches;
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		if (query == null || query.trim().length() == 0) {
			// Blank input counts as handled, so nothing is searched or stored.
			return true;
		}
		query = query.trim().toLowerCase();

		// Store to recent searches
		history.addSearch(query);

		// Perform the search
		mSearchView.clearFocus();
		// Local results show at once; searchRemote may replace them later.
		results = searchRealm(query);
		resultsFragment.setItems(results);
		searchRemote(query);

		Analytics.trackSearch(query);
		return true;
	}

	@Override
	public boolean onSuggestionSelect(int position) {
		return false;
	}

	@Override
	public boolean onSuggestionClick(int position) {
		// The bounds check guards against a position outside the list; submitting through setQuery
		// runs onQueryTextSubmit.
		if (position < suggestions.size()) {
			mSearchView.setQuery(suggestions.get(position), true);
		}
		return true;
	}
}
