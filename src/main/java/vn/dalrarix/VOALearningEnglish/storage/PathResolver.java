package vn.dalrarix.VOALearningEnglish.storage;

import app.util.StoragePaths;

import vn.dalrarix.VOALearningEnglish.MainApplication;

/**
 * Turns an item's path relative to the app's files folder (e.g. "articles/101") into an absolute
 * one.
 */
public final class PathResolver {
    private PathResolver() {
    }

    public static String getAbsolutePath(String relPath) {
        if (relPath == null) return null;
        return StoragePaths.getFilesDirPath(MainApplication.getInstance()) + "/" + relPath;
    }
}
