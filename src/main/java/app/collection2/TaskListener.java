/*
 * Callbacks reporting a ContentItem task as it starts, progresses, succeeds or fails.
 */
package app.collection2;

import app.media.ContentItem;

public interface TaskListener {
    void onTaskStarted(ContentItem item);

    void onTaskProgress(ContentItem item);

    void onTaskSucceeded(ContentItem item);

    void onTaskFailed(ContentItem item);
}
