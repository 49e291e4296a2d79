package app.images

/**
 * Kind of a web resource, which decides where it may be cached and which alternate sources serve it.
 */
enum class ResourceType {
    IMAGE,
    AUDIO,
    VIDEO
}
