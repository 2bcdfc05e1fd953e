package adrequest;

import androidx.annotation.RecentlyNonNull;

import ads.AdError;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Callback for the result of loading an ad.
 */
@ParametersAreNonnullByDefault
public interface AdLoadCallback {

    /**
     * Invoked when loading succeeds.
     *
     * @param serializedAdMarkup the serialized ad markup.
     */
    void onSuccess(@RecentlyNonNull String serializedAdMarkup);

    /**
     * Invoked when loading fails, with the reason.
     */
    @Deprecated
    void onFailure(@RecentlyNonNull String reason);

    /**
     * Invoked when loading fails, with the error.
     */
    void onFailure(@RecentlyNonNull AdError adError);

}
