package ads2;

/**
 * Listener to receive updates when ads are loaded or fail to load.
 */
public interface AdListener {
    /**
     * Indicates that ad has been loaded
     */
    public void onReceiveAd();
    /**
     * Indicates that there was a problem loading the ad
     */
    public void onFailedToReceiveAd();
    
}
