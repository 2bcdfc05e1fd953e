/*
 * A FrameLayout holding a position, ad unit id, count and list of AdBannerView2 views; the
 * AttributeSet-only constructor adds an invisible, full-width, 50dp-high child to reserve space.
 */
package ads2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class AdBannerView extends FrameLayout {

	public String position;
	public ArrayList<AdBannerView2> ads = new ArrayList<AdBannerView2>();
	public String adUnitId = "-100";
	public int adsCount = 0;


	public void setAdsCount(int adsCount) {
		this.adsCount = adsCount;
	}


	/**
	 * Routes through the AttributeSet constructor, so it gets the placeholder.
	 */
	public AdBannerView(Context ctx) {this(ctx, null);}
	public AdBannerView(Context ctx, boolean delX) {this(ctx, null, delX, "top");}
	public AdBannerView(Context ctx, boolean delX, String pos) {this(ctx, null, delX, pos);	}
	/**
	 * Stores the position but adds no placeholder child.
	 */
	public AdBannerView(Context ctx, AttributeSet attr, boolean delX, String pos) {
        super(ctx, attr);
        this.position = pos;
    }
	public AdBannerView(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        // Reserve a 50dp high invisible placeholder
        int dp_50 = (int) ((50 * getResources().getDisplayMetrics().density) + 0.5f);
        android.view.ViewGroup.LayoutParams lpV = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, dp_50);
        View viewStub = new View(ctx);
        viewStub.setLayoutParams(lpV);
        viewStub.setVisibility(View.INVISIBLE);
        this.addView(viewStub);
    }
}
