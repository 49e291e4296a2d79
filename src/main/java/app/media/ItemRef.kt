package app.media

/**
 * A reference to an item or a collection by its kind and id, as deep links and stored entries name
 * it.
 */
data class ItemRef(val type: DeepLinkType, val id: String) {
    val idText: String
        get() = id

    enum class DeepLinkType(val value: String) {
        ARTICLE("Article"),
        VIDEO("Video"),
        PROGRAM("Program"),
        PLAYLIST("Playlist");

        companion object {
            @JvmStatic
            fun fromValue(value: String): DeepLinkType? = entries.firstOrNull { it.value == value }

            /** The kind of a stored collection entry, whose item type is "Article" or "Video". */
            @JvmStatic
            fun fromItemType(itemType: String): DeepLinkType? =
                fromValue(itemType)?.takeIf { it == ARTICLE || it == VIDEO }
        }
    }

    companion object
}
