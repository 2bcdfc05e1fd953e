// Stand-in for Huawei AppGallery's install-referrer client, which the served Branch library links
// against (it is not served): this device has no AppGallery, so every connection reports that the
// service is unavailable and no referrer is known.
package com.huawei.hms.ads.installreferrer.api;

import android.content.Context;

public class InstallReferrerClient {
    /** The setup result for a device without the AppGallery service. */
    public static final int SERVICE_UNAVAILABLE = 1;

    public static Builder newBuilder(Context context) { return new Builder(); }

    public void startConnection(InstallReferrerStateListener listener) {
        listener.onInstallReferrerSetupFinished(SERVICE_UNAVAILABLE);
    }

    public void endConnection() {}

    public ReferrerDetails getInstallReferrer() { return new ReferrerDetails(); }

    public static class Builder {
        public InstallReferrerClient build() { return new InstallReferrerClient(); }
    }
}
