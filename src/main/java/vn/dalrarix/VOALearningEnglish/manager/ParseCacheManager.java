/*
 * Resolves a cache key to a list of server objects, answering from a process-wide map when it
 * holds the key. On a miss it parses the key, fetches the item by its numeric id, then queries
 * items that share any of its programs. Only successful query results are stored, so a failed
 * lookup is tried again on the next call. The callback runs at once for a cache hit or a bad key,
 * and otherwise later from the query callbacks. Two concurrent misses for one key both query, and
 * the later put wins.
 */
package vn.dalrarix.VOALearningEnglish.manager;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Server lists kept for the session under a cache key. "related::video::<id>" (or
 * "related::article::<id>") is the published items of the same class sharing a program with that
 * item, newest first, the item itself left out.
 */
public final class ParseCacheManager {
    private static final int RELATED_LIMIT = 10;
    /**
     * Guarded by synchronizing on itself; the shown code never removes entries, so they last for
     * the process.
     */
    private static final Map<String, List<ParseObject>> cache = new HashMap<>();

    private ParseCacheManager() {
    }

    public static void findObjects(String cacheKey, FindCallback<ParseObject> callback) {
        List<ParseObject> cached;
        synchronized (cache) {
            cached = cache.get(cacheKey);
        }
        if (cached != null) {
            callback.done(cached, null);
            return;
        }
        // "related::video::42" splits into ["related", "video", "42"], giving class "Video", field
        // "video_id" and id 42.
        String[] parts = cacheKey.split("::");
        if (parts.length != 3 || !parts[0].equals("related") || !(parts[1].equals("video") || parts[1].equals("article"))) {
            callback.done(null, new ParseException(ParseException.INVALID_QUERY, "Unknown cache key: " + cacheKey));
            return;
        }
        String className = parts[1].equals("video") ? "Video" : "Article";
        String idField = parts[1] + "_id";
        int id;
        try {
            // A non-numeric id such as "related::video::abc" is reported as an invalid query, like
            // an unknown key.
            id = Integer.parseInt(parts[2]);
        } catch (NumberFormatException e) {
            callback.done(null, new ParseException(ParseException.INVALID_QUERY, "Unknown cache key: " + cacheKey));
            return;
        }
        // When no item has this id, the failure arrives as e and goes straight to the callback.
        ParseQuery.getQuery(className).whereEqualTo(idField, id).getFirstInBackground((item, e) -> {
            if (e != null) {
                callback.done(null, e);
                return;
            }
            List<Object> programs = item.getList("programs");
            if (programs == null || programs.isEmpty()) {
                // This empty answer is not cached, so the item is fetched again on each call.
                callback.done(new ArrayList<>(), null);
                return;
            }
            // An array field matches $in when it holds any of the values.
            ParseQuery<ParseObject> query = ParseQuery.getQuery(className)
                    .whereContainedIn("programs", programs)
                    .whereEqualTo("status", "published")
                    .whereNotEqualTo(idField, id)
                    .orderByDescending(className.equals("Video") ? "pubtime" : "original_pubtime")
                    .setLimit(RELATED_LIMIT);
            // On an error the list is passed on uncached, with the error, so callers must check
            // error first.
            query.findInBackground((list, error) -> {
                if (error == null) {
                    synchronized (cache) {
                        cache.put(cacheKey, list);
                    }
                }
                callback.done(list, error);
            });
        });
    }
}
