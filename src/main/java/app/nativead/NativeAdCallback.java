package app.nativead;

/*
 * Interface for native ad callback.
 */
public interface NativeAdCallback
{
    /**
     * Called alongside NativeAdListener with the same ad or the same error code.
     */
    void onReceiveAd(NativeAd nativeAd);
    void onError(int errorCode);
}
