// Stand-in for Huawei AppGallery's referrer details (see InstallReferrerClient): no referrer is known.
package com.huawei.hms.ads.installreferrer.api;

public class ReferrerDetails {
    public String getInstallReferrer() { return null; }

    public long getReferrerClickTimestampSeconds() { return 0; }

    public long getInstallBeginTimestampSeconds() { return 0; }
}
