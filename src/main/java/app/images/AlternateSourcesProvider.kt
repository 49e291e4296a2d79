package app.images

/**
 * Gives other addresses that serve the same resource as a source, tried in order when it fails.
 */
interface AlternateSourcesProvider {
    fun getAlternateSrcs(src: String, type: ResourceType): List<String>
}
