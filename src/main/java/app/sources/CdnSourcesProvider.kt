package app.sources

import app.images.AlternateSourcesProvider
import app.images.ResourceType
import app.util.NetworkUtils
import java.net.URI

/**
 * Alternate sources on the content CDN at [baseUrl]: the same path as the requested source (or the
 * source itself when it is a bare path) under the CDN. A source already on the CDN has none.
 */
class CdnSourcesProvider(private val baseUrl: String) : AlternateSourcesProvider {

    override fun getAlternateSrcs(src: String, type: ResourceType): List<String> {
        val source = src.trim()
        if (source.isEmpty()) return emptyList()
        if (NetworkUtils.host(source) == null) return listOf(baseUrl.trimEnd('/') + "/" + source.trimStart('/'))
        if (sameServer(source, baseUrl)) return emptyList()
        val path = try {
            URI(source).rawPath
        } catch (e: Exception) {
            null
        }
        if (path.isNullOrEmpty()) return emptyList()
        return listOf(baseUrl.trimEnd('/') + path)
    }

    private fun sameServer(a: String, b: String): Boolean = try {
        val ua = URI(a)
        val ub = URI(b)
        ua.host.equals(ub.host, true) && ua.port == ub.port
    } catch (e: Exception) {
        false
    }
}
