/*
 * Lets a component fill in the injected fields of a CollectionActivity.
 */
package collectionview;

import vn.dalrarix.VOALearningEnglish.ui.CollectionActivity;

public interface CollectionActivityComponent {
  void injectCollectionActivity(CollectionActivity collectionActivity);
}
