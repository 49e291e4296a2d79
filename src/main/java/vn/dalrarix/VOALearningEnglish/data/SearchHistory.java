package vn.dalrarix.VOALearningEnglish.data;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Recent searches, newest first, one a line in the files directory's "search_history.txt": the
 * file the current search screen keeps its history in, so both screens share one history.
 */
public class SearchHistory {
    static final String FILE_NAME = "search_history.txt";
    static final int LIMIT = 20;

    private final File file;

    public SearchHistory(Context context) {
        file = new File(context.getFilesDir(), FILE_NAME);
    }

    private List<String> load() {
        try {
            return file.isFile() ? FileUtils.readLines(file, StandardCharsets.UTF_8) : new ArrayList<>();
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    /** The recent searches that start with prefix (all of them for ""), newest first. */
    public ArrayList<String> getRecentSearches(String prefix) {
        ArrayList<String> result = new ArrayList<>();
        for (String search : load()) {
            if (search.length() > 0 && search.startsWith(prefix)) result.add(search);
        }
        return result;
    }

    /** Puts the query first, dropping an earlier copy of it; at most LIMIT are kept. */
    public void addSearch(String query) {
        List<String> searches = load();
        searches.remove(query);
        searches.add(0, query);
        while (searches.size() > LIMIT) searches.remove(searches.size() - 1);
        try {
            FileUtils.writeLines(file, StandardCharsets.UTF_8.name(), searches);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
