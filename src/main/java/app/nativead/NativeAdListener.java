package app.nativead;

/*
 * Interface for native ad listener.
 */
public interface NativeAdListener
{
    /**
     * NativeAdLoader passes only the first received ad. When none arrived, it passes 200.
     */
    void onReceiveAd(NativeAd nativeAd);
    void onError(int errorCode);
}
