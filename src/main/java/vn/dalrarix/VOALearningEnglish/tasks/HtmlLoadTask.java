package vn.dalrarix.VOALearningEnglish.tasks;

import android.os.AsyncTask;

import okhttp3.Request;
import okhttp3.Response;

import vn.dalrarix.VOALearningEnglish.MainApplication;
import vn.dalrarix.VOALearningEnglish.data.models.Article;

/**
 * Fetches an article's page from its web address in the background; onPostExecute gets the HTML,
 * or null when it could not be had.
 */
public class HtmlLoadTask extends AsyncTask<String, Void, String> {

    public void load(Article article) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, article.getCfUrl());
    }

    @Override
    protected String doInBackground(String... urls) {
        Request request = new Request.Builder().url(urls[0]).build();
        try (Response response = MainApplication.createHelper().newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
