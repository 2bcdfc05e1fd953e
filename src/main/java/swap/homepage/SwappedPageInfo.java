/*
 * Data holder for a swapped page's URL, section names and fallback thumbnail id, with getters; the
 * source type is fixed to home.
 */
package swap.homepage;

public class SwappedPageInfo {
    public String pageUrl;
    public String sectionNames[];
    public int swappedThumbnailFallbackImage;

    public String getPageUrl() {
        return pageUrl;
    }

    public String[] getSectionNames() {
        return sectionNames;
    }

    public int getSwappedThumbnailFallbackImage() {
        return swappedThumbnailFallbackImage;
    }

    public String getSourceType() {
        return "home";
    }
}
