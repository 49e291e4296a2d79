package app.images

import okhttp3.Request
import okhttp3.Response

// Rough on-the-wire size estimates for request and response headers.
object HttpSizes {
    @JvmStatic
    fun requestSize(request: Request): Int {
        // For example, method GET and a 10-character encoded path give 1+3+1+10+12 = 27 before
        // binarySize is added.
        val stringSize: Int = 1 + request.method.length + 1 + request.url.encodedPath.length + 12
        val binarySize: Int = request.headers.byteCount().toInt()
        return stringSize + binarySize
    }
    @JvmStatic
    fun responseHeaderSize(response: Response): Int {
        return response.headers
            .byteCount()
            .toInt() + 19
    }
}
