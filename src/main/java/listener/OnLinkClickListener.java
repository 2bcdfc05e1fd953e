/*
 * Callback that receives the url of a tapped link.
 */
package listener;

/** Told the url of a tapped link. */
public interface OnLinkClickListener {
    void onLinkClick(String url);
}
