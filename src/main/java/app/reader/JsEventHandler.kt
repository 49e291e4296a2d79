package app.reader

/**
 * Receives the page's events through the "nativeEventHandler" bridge, such as ("click", element
 * JSON).
 */
interface JsEventHandler {
    fun onEvent(name: String?, value: String?)
}
