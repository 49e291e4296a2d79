/*
 * Downloads a video into the cache directory under "<videoId>-<last URL segment>", e.g. id 7 with
 * ".../clip.mp4" gives "7-clip.mp4". Bytes go to a ".part" file that is renamed only after the
 * copy ends. A file under the final name is therefore reused as complete, while an interrupted run
 * leaves just the part file. The result is always a String: the local path, or the remote address
 * to stream from.
 */
package vn.dalrarix.VOALearningEnglish.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.util.StoragePaths;

import okhttp3.Request;
import okhttp3.Response;

import vn.dalrarix.VOALearningEnglish.MainApplication;
import vn.dalrarix.VOALearningEnglish.data.models.Video;

/**
 * Fetches a video's file into the app's cache in the background (once: a cached copy is reused);
 * onPostExecute gets the cached file's path, or, when the download fails, the remote address to
 * play from.
 */
public class FileDownloadTask extends AsyncTask<Void, Void, Object> {
    private final Context context;
    private final Video video;

    public FileDownloadTask(Context context, Video video) {
        // The application context keeps the task from holding the calling activity.
        this.context = context.getApplicationContext();
        this.video = video;
    }

    public void start() {
        // The thread-pool executor lets it run alongside other tasks instead of queueing on the
        // serial default.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Object doInBackground(Void... voids) {
        String url = video.getVideoUrl();
        File file = new File(StoragePaths.getCacheDir(context, "videos"),
                video.getVideoId() + "-" + StoragePaths.lastPathSegment(url));
        if (file.isFile()) return file.getPath();
        File part = new File(file.getPath() + ".part");
        Request request = new Request.Builder().url(url).build();
        try (Response response = MainApplication.createHelper().newCall(request).execute()) {
            // A non-2xx response falls back to playing from the remote address.
            if (!response.isSuccessful()) return url;
            file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                // Copies 8 KB at a time until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return part.renameTo(file) ? file.getPath() : url;
        } catch (Exception e) {
            // Any failure discards the partial file, so the next run starts from scratch.
            part.delete();
            return url;
        }
    }
}
