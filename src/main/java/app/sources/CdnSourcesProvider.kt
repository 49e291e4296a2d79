package app.sources

import android.net.Uri
import app.images.AlternateSourcesProvider
import app.images.ResourceType

/**
 * The CDN copy of a resource: the same path under [baseUrl]. A source that is not an http(s)
 * address is taken as a path.
 */
class CdnSourcesProvider(private val baseUrl: String) : AlternateSourcesProvider {
    override fun getAlternateSrcs(src: String, type: ResourceType): List<String> {
        val path = if (src.startsWith("http://") || src.startsWith("https://")) Uri.parse(src).path.orEmpty() else src
        return listOf(baseUrl.trimEnd('/') + "/" + path.trimStart('/'))
    }
}
