/*
 * Performs HTTP work through OkHttp calls traced by Firebase Performance, plus connectivity, URL
 * and Wi-Fi address helpers. Each loader first checks its matching override lambda; when one is
 * set, its result is returned and no request is made. loadInBackground fetches only http(s) URLs
 * and runs fetchResource on a Bolts background thread. fetchResource applies one timeout to
 * connect, read and the whole call, and returns the timings its event listener gathered.
 */
package app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.text.format.Formatter
import app.images.RequestMetrics
import app.logging.AppLogger
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import bolts.Task
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.InputStream
import java.net.URI
import java.util.concurrent.TimeUnit

object NetworkUtils {
  var connectivityOverride: ((Context) -> Boolean)? = null
  var urlFilterOverride: ((String, Long) -> Boolean)? = null
  var textLoaderOverride: ((String) -> String?)? = null
  var streamLoaderOverride: ((String) -> InputStream?)? = null

  @JvmStatic
  fun fetchResource(okHttpClient: OkHttpClient, requestTimeoutSec: Long, url: String): RequestMetrics {
    val metricsListener = RequestMetrics.MetricsListener()
    // newBuilder derives a client that shares the caller's pool and dispatcher, changing only the
    // timeouts and the listener; the caller's client is left as it was.
    val httpClientWithTimeout = okHttpClient.newBuilder()
      .connectTimeout(requestTimeoutSec, TimeUnit.SECONDS)
      .readTimeout(requestTimeoutSec, TimeUnit.SECONDS)
      .callTimeout(requestTimeoutSec, TimeUnit.SECONDS)
      .eventListener(metricsListener)
      .build();

    val response = FirebasePerfOkHttpClient.execute(httpClientWithTimeout.newCall(Request.Builder().get().url(url).build()))
    // Only the status and the timings matter, so the body is closed unread.
    response.body!!.close();

    if (response.isSuccessful) {
      return metricsListener.toMetrics();
    } else {
      // Any non-2xx status raises a plain exception, which becomes the error of the task from
      // loadInBackground.
      throw Exception()
    }
  }

  @JvmStatic
  fun isNetworkConnected(context: Context): Boolean {
    connectivityOverride?.let {
      return it(context)
    }

    // Returns false when there is no active network.
    return (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
      .activeNetworkInfo?.isConnected == true
  }

  fun loadInBackground(src: String, requestTimeoutSec: Long, okHttpClient: OkHttpClient): Task<RequestMetrics> {
    this.urlFilterOverride?.let {
      // A true override result yields a success with empty metrics; false yields a failed task.
      if (it(src, requestTimeoutSec)) {
        return Task.forResult(RequestMetrics())
      } else {
        return Task.forError(Exception())
      }
    }

    if (src.startsWith("http://") || src.startsWith("https://")) {
      return Task.callInBackground {
        fetchResource(okHttpClient, requestTimeoutSec, src)
      }
    } else {
      // Any other scheme, or a relative path, fails at once without a request.
      return Task.forError(Exception())
    }
  }

  fun openStream(url: String, httpClient: OkHttpClient): InputStream? {
    AppLogger.d("Loading $url...")

    streamLoaderOverride?.let {
      return it(url)
    }

    // Blank or whitespace-only URLs return null before any request is made.
    if (url.trim { it <= ' ' }.isEmpty()) {
      return null
    }

    try {
      FirebasePerfOkHttpClient.execute(httpClient.newCall(Request.Builder().url(url).build())).let { response ->
        if (!response.isSuccessful) {
          response.close()
          return null
        }

        // The caller owns the returned stream and must close it to release the response.
        return response.body!!.byteStream()
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }

    return null
  }

  fun fetchText(url: String, httpClient: OkHttpClient): String? {
    textLoaderOverride?.let {
      return it(url)
    }

    if (url.trim().isEmpty()) {
      return null
    }

    try {
      FirebasePerfOkHttpClient.execute(
        httpClient.newCall(Request.Builder().url(url).build())).let { response ->
        if (!response.isSuccessful) {
          response.close()
          return null
        }

        // string() reads the whole body and closes it.
        return response.body!!.string()
      }
    } catch (e: Exception) {
      // Exceptions, including those from malformed URLs or network failures, are printed and the
      // method returns null.
      e.printStackTrace()
    }

    return null
  }

  fun host(url: String): String? {
    return try {
      URI(url).host
    } catch (e: Exception) {
      null
    }
  }

  fun getPath(url: String): String? {
    return try {
      URI(url).path
    } catch (e: Exception) {
      null
    }
  }

  fun getWifiIpAddress(context: Context): String {
    val service = context.applicationContext.getSystemService(Context.WIFI_SERVICE)
    // Returns an empty string when the system service is not a WifiManager.
    val wifi = service as? WifiManager
      ?: return ""
    @Suppress("DEPRECATION")
    val ip = wifi.connectionInfo.ipAddress

    return Formatter.formatIpAddress(ip)
  }
}
