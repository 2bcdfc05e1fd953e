/*
 * Four cache areas; CacheFolder is another name for the same enum.
 */
package app.util

/**
 * Cache folders under the app's base directory; CommonUtils.getDirectory maps each to its folder
 * name.
 */
enum class DirectoryType {
    ARTICLE, IMAGE, EPAPER, SPLASH
}

typealias CacheFolder = DirectoryType
