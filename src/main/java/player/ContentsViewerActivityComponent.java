/*
 * Entry point the graph implements to fill in a ContentsViewerActivity's injected fields.
 */
package player;

import vn.dalrarix.VOALearningEnglish.ui.viewer.ContentsViewerActivity;

public interface ContentsViewerActivityComponent {
  void injectContentsViewerActivity(ContentsViewerActivity contentsViewerActivity);
}
