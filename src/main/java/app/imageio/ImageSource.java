package app.imageio;

/**
 * Represents the original source where the content
 * used to create an image has been loaded from.
 */
public enum ImageSource {

    /**
     * Names where the content for an image was loaded from.
     */
    NETWORK,
    DISC_CACHE,
    MEMORY_CACHE;

}
