/*
 * Entry point the graph implements to fill in a SearchActivity's injected fields.
 */
package search;

import vn.dalrarix.VOALearningEnglish.ui.search.SearchActivity;

public interface SearchActivityComponent {
  void injectSearchActivity(SearchActivity searchActivity);
}
