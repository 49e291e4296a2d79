package app.images

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class CloudFrontCookieJar(
    private val cfDomain: String,
    private val cfKey: String,
    private val cfPolicy: String,
    private val cfSignature: String
    ) : CookieJar {

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // cookies from responses are not kept
    }

    // Sends the CloudFront signed cookies only to the configured domain.
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        // Cookies are returned only when url.host matches cfDomain exactly, character for
        // character. The three cookies are rebuilt on each call from constructor values, and
        // saveFromResponse never changes them.
        return if (url.host.contentEquals(
                cfDomain))
        listOf(
            Cookie.Builder()
                .domain(cfDomain)
                .path("/")
                .name("CloudFront-Key-Pair-Id")
                .value(cfKey)
                .build(),

            Cookie.Builder()
                .domain(cfDomain)
                .path("/")
                .name("CloudFront-Policy")
                .value(cfPolicy)
                .build(),

            Cookie.Builder()
                .domain(cfDomain)
                .path("/")
                .name("CloudFront-Signature")
                .value(cfSignature)
                .build()
        )
        else
            emptyList()
    }

}
