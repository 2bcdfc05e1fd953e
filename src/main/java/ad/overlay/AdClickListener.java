/*
 * Opens the ad's clickUrl through AdBannerView.openLanding when the image banner is tapped, and
 * does nothing when the banner has no ad config or the URL is null or empty.
 */
package ad.overlay;

import android.view.View;

/**
 * 클릭 리스너
 */
public final class AdClickListener implements View.OnClickListener
{
    public final AdBannerView banner;

    public AdClickListener(AdBannerView banner)
    {
        this.banner = banner;
    }

    @Override
    public void onClick(View v)
    {
        String clickUrl = AdBannerView.getAdData(banner) != null ? AdBannerView.getAdData(banner).clickUrl : null;

        if (AdBannerView.getAdData(banner) != null && clickUrl != null && !clickUrl.equals(""))
        {
            AdBannerView.openLanding(banner, clickUrl);
        }
    }
}
