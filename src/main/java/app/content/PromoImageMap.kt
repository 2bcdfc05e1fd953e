/*
 * Keeps one process-wide mutable map from string keys to nullable strings, shared by all writers.
 */
package app.content

public object PromoImageMap {
    public var map: MutableMap<String, String?> =
        mutableMapOf()
}
