/*
 * Measures one OkHttp call. MetricsListener records wall-clock times and byte counts from
 * EventListener callbacks, and toMetrics turns them into durations and sizes on a new
 * RequestMetrics. Each callback overwrites its own field, so the listener holds the latest value
 * for each phase. toMetrics can be called at any point.
 */
package app.images

import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

class RequestMetrics {
    class MetricsListener : EventListener() {

        /**
         * Any phase that never fires keeps 0 at both ends, so its duration comes out 0.
         */
        private var responseStart: Long = 0L

        private var dnsStart: Long = 0L
        private var connectStart: Long = 0L
        private var requestStart: Long = 0L

        private var dnsEnd: Long = 0L
        private var connectEnd: Long = 0L
        private var requestEnd: Long = 0L
        private var responseEnd: Long = 0L

        private var requestBytes: Int = 0
        private var responseBytes: Int = 0
        private var responseBodyBytes: Int = 0

        override fun responseHeadersStart(call: Call) {
            responseStart = System.currentTimeMillis()
        }
        override fun dnsStart(call: Call, domainName: String) {
            dnsStart = System.currentTimeMillis()
        }
        override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
            dnsEnd = System.currentTimeMillis()
        }
        override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
            connectStart = System.currentTimeMillis()
        }
        override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {
            connectEnd = System.currentTimeMillis()
        }
        override fun requestHeadersStart(call: Call) {
            requestStart = System.currentTimeMillis()
        }
        override fun requestHeadersEnd(call: Call, request: Request) {
            requestEnd = System.currentTimeMillis()
            // The header size replaces any earlier count, and requestBodyEnd later adds the body
            // bytes to it.
            requestBytes = HttpSizes.requestSize(request)
        }
        override fun requestBodyEnd(call: Call, byteCount: Long) {
            // When there is a body, the request phase ends here instead of at the end of the
            // headers.
            requestEnd = System.currentTimeMillis()
            requestBytes += byteCount.toInt()
        }
        override fun responseHeadersEnd(call: Call, response: Response) {
            responseEnd = System.currentTimeMillis()
            responseBytes = HttpSizes.responseHeaderSize(response)
            // This comes from Content-Length, not from bytes read. A missing or non-numeric header
            // gives 0.
            responseBodyBytes = response
                .header("Content-Length")
                ?.toIntOrNull() ?: 0
        }
        override fun responseBodyEnd(call: Call, byteCount: Long) {
            responseEnd = System.currentTimeMillis()
            // responseBytes ends as the header estimate plus the body bytes read, for example 200
            // + 5000 = 5200.
            responseBytes += byteCount.toInt()
        }

        fun toMetrics(): RequestMetrics {
            val metrics = RequestMetrics()
            // Each duration is end minus start in milliseconds. For example, dnsStart 1000 and
            // dnsEnd 1040 give 40.
            metrics.dnsTime = dnsEnd - dnsStart
            metrics.connectTime = connectEnd - connectStart
            metrics.requestTime = requestEnd - requestStart
            metrics.responseTime = responseEnd - responseStart
            metrics.requestBytes = requestBytes
            metrics.responseBytes = responseBytes
            metrics.setResponseBodyBytes(responseBodyBytes)
            return metrics
        }
    }

    /**
     * Long.MAX_VALUE stays only on an instance that toMetrics did not fill.
     */
    private var dnsTime: Long = Long.MAX_VALUE
    private var connectTime: Long = Long.MAX_VALUE
    private var requestTime: Long = Long.MAX_VALUE
    private var responseTime: Long = Long.MAX_VALUE

    private var requestBytes: Int = 0
    private var responseBytes: Int = 0
    private var responseBodyBytes: Int = 0

    fun setResponseBodyBytes(value: Int) {
        this.responseBodyBytes = value
    }
}
