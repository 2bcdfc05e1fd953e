/*
 * Sizes an ad view against a 320×480 dp reference aspect, turning the state and screen metrics
 * into scaledWidth/scaledHeight in dp and layoutWidth/layoutHeight in px. setOffset, setExpanded
 * and expandToScreen each set the state and compute a size, and updateLayout re-runs the
 * computation that matches the stored state. Most paths call measureScreen first and then
 * applyScale, which reads the orientation that measureScreen stored. Only the full-screen state
 * touches layout params; the other states only store the computed sizes.
 */
package ads2;

import ad.core.AdConfigManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class ScalableAdView extends FrameLayout {

	public Context context;
    public View.OnClickListener adClickListener;

    /**
     * Reference aspect in dp; applyScale fits results to it and in several branches caps them at
     * this size.
     */
    public int baseWidth = 320;
    public int baseHeight = 480;
    /**
     * Margin in dp, subtracted once from both available width and height when setExpanded is
     * called with padding true.
     */
    public int padding = 20;

	public static final int STATE_NORMAL = 0;
    public static final int STATE_EXPANDED = 1;
    public static final int STATE_FIX_SIZE = 2;
    public static final int STATE_RATIO = 3;
    public static final int STATE_FIT_PARENT = 4;
    public static final int STATE_FIT_SCREEN = 5;
    public static final int STATE_FULL_SCREEN = 6;

    public int state = STATE_NORMAL;
    
    // setting parameters
    public ViewGroup parentView = null;
    public int requestWidth = 0;
    public int requestHeight = 0;
    
    public boolean ready = false;
    /**
     * Amounts in dp that setOffset subtracts from width and height, kept so updateLayout can
     * repeat the same offset.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    
    public boolean fullScreen = false;
	
	public int screenWidth;
	public int screenHeight;
    
    public int availableWidth; // screen size minus a reserved margin
    public int availableHeight;
    public int orientation;
    
    public int scaledWidth; // in dp
    public int scaledHeight;
    
    public int layoutWidth; // in px
    public int layoutHeight;

	public ScalableAdView(Context context) {
		super(context);
		this.context = context;
	}
	
	public final int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP. The cast truncates, so at density 1.5, 10 dp
        // gives 15 px and 11 dp gives 16 px (16.5 truncated).
        return (int) TypedValue.applyDimension(1, dp, displayMetrics);
    }
	
	public final void updateLayout() {
		switch(state) {
        
        case STATE_FIT_SCREEN:
        	expandToScreen();
        	break;
        
        case STATE_FULL_SCREEN:
        	// make layoutParam to full screen
        	setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
        	state = STATE_FULL_SCREEN;
        	break;

        case STATE_RATIO: 
			setOffset(offsetX, offsetY);
			break;
			
		case STATE_FIT_PARENT:
			
			// parentView must be set, or getWidth throws. The parent's px size is clamped to the
			// available size and converted to dp before applyScale.
			ViewGroup parent = parentView;
			
			state = STATE_FIT_PARENT;
			parentView = parent;
			
			// auto scale
			scaledWidth = parent.getWidth();
			scaledHeight = parent.getHeight();
			measureScreen();
			
			if (scaledWidth > availableWidth) {
				scaledWidth = AdConfigManager.getInstance().pxToDp(context, availableWidth);
			} else {
				scaledWidth = AdConfigManager.getInstance().pxToDp(context, scaledWidth);
			}
			if (scaledHeight > availableHeight) {
				scaledHeight = AdConfigManager.getInstance().pxToDp(context, availableHeight);
			} else {
				scaledHeight = AdConfigManager.getInstance().pxToDp(context, scaledHeight);
			}
			
			applyScale();
			break;
			
		case STATE_FIX_SIZE:
			int w = requestWidth;
			int h = requestHeight;
			
			state = STATE_FIX_SIZE;
			requestWidth = w;
			requestHeight = h;
			
			int pxW = AdConfigManager.getInstance().dpToPx(context, w);
			int pxH = AdConfigManager.getInstance().dpToPx(context, h);
			measureScreen();
			
			if (pxW > availableWidth) {
				scaledWidth = AdConfigManager.getInstance().pxToDp(context, availableWidth);
			} else {
				scaledWidth = AdConfigManager.getInstance().pxToDp(context, pxW);
			}
			if (pxH > availableHeight) {
				scaledHeight = AdConfigManager.getInstance().pxToDp(context, availableHeight);
			} else {
				scaledHeight = AdConfigManager.getInstance().pxToDp(context, pxH);
			}
			
			applyScale();
			break;
			
		case STATE_EXPANDED:
			setExpanded(true, fullScreen);
        	break;
		
		case STATE_NORMAL:
			setExpanded(false, fullScreen);
			break;
		}
	}
	
	public final void measureScreen() {
		
		// All sizes here are px. Example: a 1080×650 screen falls in the widest width band and the
		// smallest height band, leaving availableWidth 1000 and availableHeight 610.
		screenWidth = AdConfigManager.getInstance().getScreenWidth(context);
		screenHeight = AdConfigManager.getInstance().getScreenHeight(context);
		orientation = context.getResources().getConfiguration().orientation;
		
		// reserved margin grows with the screen size
		if (screenWidth < 700) {
			availableWidth = screenWidth - 25;
		} else if (screenWidth < 1000) {
			availableWidth = screenWidth - 50;
		} else {
			availableWidth = screenWidth - 80;
		}
		
		
		if (screenHeight < 700) {
			availableHeight = screenHeight - 40;
		} else if (screenHeight < 1000) {
			availableHeight = screenHeight - 70;
		} else {
			availableHeight = screenHeight - 100;
		}
	}
	
	public final void applyScale() {
		float ratio = 0;
		// Case 1 is Configuration.ORIENTATION_PORTRAIT; every other value, landscape or undefined,
		// takes the default branch.
		switch (orientation) {
		
		// portrait
		case 1:
			
			switch (state) {
			
			case STATE_RATIO: // fit the base ratio inside the offset size
				
				// Example with scaledWidth 300 and scaledHeight 400: h = 300/320*480 = 450 exceeds
				// 400, so the width becomes 400/480*320 = 266 and the height stays 400.
				int h = (int) ((float) scaledWidth / (float) baseWidth * baseHeight);
				if (h > scaledHeight) {
					scaledWidth = (int) ((float) scaledHeight / (float) baseHeight * baseWidth);
					if (scaledWidth > baseWidth) {
						scaledWidth = baseWidth;
					}
				} else {
					scaledHeight = h;
				}
				break;
				
			// scale width by ratio
			default: 
				// Height follows width: width 300 gives 450, while width 400 would give 600, above
				// 480, so both reset to 320×480.
				scaledHeight = (int) ((float)scaledWidth / (float)baseWidth * baseHeight);
				if (scaledHeight > baseHeight) {
					scaledHeight = baseHeight;
					scaledWidth = baseWidth;
				}
				break;
				
			}
			break;
			
		// landscape
		default:
			
			switch (state) {
			
			case STATE_RATIO: // size from setOffset is kept
				break;
				
			// scale height by ratio
			default:
				
				// bind full screen
				if (fullScreen) {
					
					// case: scale width
			    	scaledHeight = (int) ((float)scaledWidth / (float)baseWidth * baseHeight);
					if (scaledHeight > baseHeight) {
						scaledHeight = baseHeight;
						scaledWidth = baseWidth;
					}
			    	
				} else {
					
					// use ratio
			    	ratio = (float) scaledHeight / (float)baseHeight; 
					// Width follows height: height 360 gives ratio 0.75 and width 240, and the
					// height itself is not capped.
					scaledWidth = (int) ((float) baseWidth * ratio);
					if (scaledWidth > baseWidth) {
						scaledWidth = baseWidth;
					}
				}
				break;
			}// switch state
		}

		// convert to pixel
		layoutWidth = dpToPx(scaledWidth);
		layoutHeight = dpToPx(scaledHeight);
	}
	
	public final void setOffset(int offsetX, int offsetY) {
		
		state = STATE_RATIO;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		
		measureScreen();
		
		switch (orientation) {
		
		// portrait
		case 1:
			
			// Both orientations cap the width at 400 dp; an available width of 300 dp keeps 300.
			if (AdConfigManager.getInstance()
					.pxToDp(context, availableWidth) > 400) {
				// limit to 400 dp
				requestWidth = 400;
				
			} else {
				requestWidth = AdConfigManager.getInstance()
						.pxToDp(context, availableWidth);
			}
			break;
			
		// landscape
		default:
            if (AdConfigManager.getInstance()
            		.pxToDp(context, availableWidth) > 400) {
            	// limit to 400 dp
            	requestWidth = 400;
                
            } else {
                requestWidth = AdConfigManager.getInstance()
                		.pxToDp(context, availableWidth);
            }
			break;
		}
		
		// read exact size (consider its dpi)
		int pxWidth = AdConfigManager.getInstance().dpToPx(context, requestWidth);

		// Offsets are removed after the dp-px-dp round trip, so a 400 dp width with offsetX 20
		// leaves a box about 380 dp wide before applyScale fits the aspect.
		scaledWidth = AdConfigManager.getInstance().pxToDp(context, pxWidth) - offsetX;
		scaledHeight = AdConfigManager.getInstance()
        		.pxToDp(context, availableHeight) - offsetY;

		applyScale();
	}

	/**
	 * The padding parameter shadows the field. True selects STATE_EXPANDED and subtracts
	 * this.padding dp from both sizes; false selects STATE_NORMAL with the full available size.
	 */
	public final void setExpanded(boolean padding, boolean fullScreen) {
		
		this.fullScreen = fullScreen;

		if (padding) {
			state = STATE_EXPANDED;
		} else {
			state = STATE_NORMAL;
		}
		
		measureScreen();
		
		if (padding) {
			// leave a margin around the ad
			scaledWidth = AdConfigManager.getInstance().pxToDp(context, availableWidth) 
					- this.padding;
			scaledHeight = AdConfigManager.getInstance().pxToDp(context, availableHeight) 
					- this.padding;

		} else {
			scaledWidth = AdConfigManager.getInstance()
	        		.pxToDp(context, availableWidth);
			scaledHeight = AdConfigManager.getInstance()
	        		.pxToDp(context, availableHeight);		
		}
		applyScale();
	}
	
	/**
	 * Uses the whole screen with no reserved margin and skips applyScale, so the result keeps the
	 * screen's own aspect rather than 320:480.
	 */
	public final void expandToScreen() {
		
		fullScreen = false;
		
		state = STATE_FIT_SCREEN;
		screenWidth = AdConfigManager.getInstance().getScreenWidth(context);
		screenHeight = AdConfigManager.getInstance().getScreenHeight(context);
		orientation = context.getResources().getConfiguration().orientation;
		
		availableWidth = screenWidth;
		availableHeight = screenHeight;
		scaledWidth = AdConfigManager.getInstance().pxToDp(context, availableWidth);
		scaledHeight = AdConfigManager.getInstance().pxToDp(context, availableHeight);

		// convert to pixel
		layoutWidth = dpToPx(scaledWidth);
		layoutHeight = dpToPx(scaledHeight);
	}

	public abstract boolean checkAd(Object adContainer);

	public abstract void load();
	
	public abstract void reset();
	
	public void setAdClickListener(View.OnClickListener listener) {
		adClickListener = listener;
	}
}
