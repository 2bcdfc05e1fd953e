/*
 * Builds a full-screen exit confirmation dialog entirely in code: a dimmed root layout centers a
 * rounded box that stacks an optional ad area, a divider, a message and a two-button row. The
 * constructor builds the view tree, and onCreate applies the public color and text fields and sets
 * the content view. Because a Dialog runs onCreate only once, those fields must be set before the
 * first show. showAd picks and validates an ad view, and show decides from network state and
 * orientation whether to attach it. dismiss or a configuration change clears the ad through
 * clearAd.
 */
package app.exitdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ads2.ScalableAdView;
import ad.core.AdConfigManager;
import ad.media.AdContentView;
import ad.media.AdMediaView;
import ad.media.NativeAdView2;
import app.log.Logger;

import org.json.JSONObject;

/**
 * 종료알림창 Class
 */
public final class ExitDialog extends Dialog {

	/** context */
	public Context context;

	/** layout - base */
	public LinearLayout rootLayout;

	/** layout - dialog box */
	public LinearLayout dialogBox;

	/** layout - ads */
	public LinearLayout adContainer;

	/**
	 * Ad view prepared by showAd; null when no valid ad is pending, in which case show uses the
	 * narrow 250dp box.
	 */
	public ScalableAdView adView = null;

	/** TextView - message */
	public TextView messageView;

	/** View - divider */
	public View topDivider;
	/**
	 * Added between the ad container and the message, while topDivider sits under the message;
	 * hidden whenever no ad is shown.
	 */
	public View bottomDivider;

	/** View - border */
	public View separator;

	/** Button - left/right */
	public Button leftButton;
	public Button rightButton;

	/**
	 * Optional; when null, the right button finishes the context, which must then be an Activity.
	 */
	public ExitDialogListener listener;

	/** default messages */
	public String exitMessage = "Really want to Exit?";
	public String cancelText = "Cancel";
	public String confirmText = "Confirm";

	/** default colors */
	public int normalColor = 0xFFffffff;
	/**
	 * Fill for a button's pressed or selected background.
	 */
	public int pressedColor = 0xFFa8a8a8;
	/**
	 * Message text color, and button text color in the default state.
	 */
	public int textColor = 0xFF404040;
	/**
	 * Button text color while pressed or selected.
	 */
	public int activeTextColor = 0xFF404040;
	public int dividerColor = 0xFFdfdfdf;

	/**
	 * State sets for the buttons' ColorStateList, matched in order, so the empty set must stay
	 * last as the fallback; each index lines up with the color array built in onCreate.
	 */
	public int[][] stateColors = new int[][]{
		new int[]{android.R.attr.state_pressed},
		new int[]{android.R.attr.state_selected},
		new int[]{}
	};

	public int mode = 0;

	/**
	 * 생성자
	 *
	 * @param _context Context
	 */
	public ExitDialog(Context _context) {
		// The translucent no-title theme lets rootLayout's own dark background cover the whole
		// screen.
		super(_context, android.R.style.Theme_Translucent_NoTitleBar);
		context = _context;

		// base layout
		rootLayout = new LinearLayout(context);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT
		));
		// Black with alpha 0xD8 (216 of 255), about 85% opaque.
		rootLayout.setBackgroundColor(0xD8000000);
		rootLayout.setGravity(Gravity.CENTER);

		// dialog box layout
		dialogBox = new LinearLayout(context);
		dialogBox.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		));
		// Vertical, so children stack in the order they are added below.
		dialogBox.setOrientation(LinearLayout.VERTICAL);

		// ad layout
		adContainer = new LinearLayout(context);
		adContainer.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		));

		// message textview
		messageView = new TextView(context);
		messageView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		));
		// 20dp above and below the message; show reduces this to 8dp when an ad is displayed, and
		// clearAd restores it.
		messageView.setPadding(0, toPx(20), 0, toPx(20));
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		messageView.setGravity(Gravity.CENTER);

		// divider1 view
		topDivider = new View(context);
		topDivider.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				toPx(1)
		));

		// divider2 view
		bottomDivider = new View(context);
		bottomDivider.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				toPx(1)
		));

		// button's layout
		LinearLayout buttonLayout = new LinearLayout(context);
		// Fixed 40dp row height for both buttons.
		buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				toPx(40)
		));
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

		// left-button
		leftButton = new Button(context);
		// A width of 0 with weight 1 on both buttons makes them split the space left after the 1dp
		// separator equally.
		leftButton.setLayoutParams(new LinearLayout.LayoutParams(
				0,
				LinearLayout.LayoutParams.MATCH_PARENT,
				1
		));
		leftButton.setTextSize(15);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissing first runs clearAd before the listener reacts.
				dismiss();
				if (listener != null) {
					listener.onLeftClicked();
				}
			}
		});

		// border
		separator = new ConfigChangeView(context);
		// A ConfigChangeView, so a rotation clears the ad; its 1dp width and weight 0 keep it a
		// fixed line between the buttons.
		separator.setLayoutParams(new LinearLayout.LayoutParams(
				toPx(1),
				LinearLayout.LayoutParams.MATCH_PARENT,
				0
		));

		// right-button
		rightButton = new Button(context);
		rightButton.setLayoutParams(new LinearLayout.LayoutParams(
				0,
				LinearLayout.LayoutParams.MATCH_PARENT,
				1
		));
		rightButton.setTextSize(15);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a listener, confirm finishes the context; the cast throws
				// ClassCastException if the context is not an Activity.
				dismiss();
				if (listener != null) {
					listener.onRightClicked();
				} else {
					((Activity) context).finish();
				}
			}
		});

		// assemble components
		buttonLayout.addView(leftButton);
		buttonLayout.addView(separator);
		buttonLayout.addView(rightButton);

		// Final order from top: ad, divider, message, divider, buttons.
		dialogBox.addView(adContainer);
		dialogBox.addView(bottomDivider);
		dialogBox.addView(messageView);
		dialogBox.addView(topDivider);
		dialogBox.addView(buttonLayout);

		rootLayout.addView(dialogBox);
	}

	/**
	 * dp to pixel
	 *
	 * @param dp density-independent pixels
	 * @return Pixel
	 */
	public final int toPx(int dp) {
		// Example: at density 2.0, 20dp gives 40.0f, which is cast to 40; any fractional result is
		// truncated, not rounded.
		return (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP,
			dp,
			context.getResources().getDisplayMetrics()
		);
	}

	public final void clearAd() {
		// Restores the no-ad state: a fixed 250dp width, the full 20dp message padding, an empty
		// ad container and a hidden ad divider. The old ad view is reset before the reference is
		// dropped.
		dialogBox.setLayoutParams(new LinearLayout.LayoutParams(
				toPx(250),
				LinearLayout.LayoutParams.WRAP_CONTENT
		));
		messageView.setPadding(0, toPx(20), 0, toPx(20));
		adContainer.removeAllViews();
		if (adView != null) {
			adView.reset();
			adView = null;
		}
		bottomDivider.setVisibility(View.GONE);
	}

	@Override
	public final void dismiss() {
		// super.dismiss runs first, then clearAd, so both button clicks and the ad click release
		// the ad.
		super.dismiss();
		clearAd();
	}

	public final ShapeDrawable roundedDrawable(int fillColor) {
		// 7dp radius on every corner; RoundRectShape takes x/y pairs in the order top-left,
		// top-right, bottom-right, bottom-left.
		float radius = (float) toPx(7);
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(
			new float[]{radius, radius, radius, radius, radius, radius, radius, radius},
			null,
			null)
		);
		drawable.getPaint().setColor(fillColor);
		return drawable;
	}

	public final ShapeDrawable bottomLeftRoundedDrawable(int fillColor) {
		float radius = (float) toPx(7);
		// Only the last pair, bottom-left, is rounded, matching the box's lower-left corner under
		// the left button.
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(
			new float[]{0, 0, 0, 0, 0, 0, radius, radius},
			null,
			null)
		);
		drawable.getPaint().setColor(fillColor);
		return drawable;
	}

	public final ShapeDrawable bottomRightRoundedDrawable(int fillColor) {
		float radius = (float) toPx(7);
		// Only the fifth and sixth values, the bottom-right pair, are rounded, for the right
		// button.
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(
			new float[]{0, 0, 0, 0, radius, radius, 0, 0},
			null,
			null)
		);
		drawable.getPaint().setColor(fillColor);
		return drawable;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// A fresh LayoutParams object carries only the dim flag with a light 0.1 amount; most of
		// the darkening comes from rootLayout's background.
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.1f;
		getWindow().setAttributes(params);

		// message box
		dialogBox.setBackground(roundedDrawable(normalColor));
		messageView.setTextColor(textColor);

		// divider
		topDivider.setBackgroundColor(dividerColor);
		bottomDivider.setBackgroundColor(dividerColor);

		// left button
		ColorStateList btnColor = new ColorStateList(stateColors, new int[]{
				activeTextColor, activeTextColor, textColor
		});
		leftButton.setTextColor(btnColor);
		StateListDrawable buttonStatesA = new StateListDrawable();
		// A StateListDrawable uses the first matching state, so the empty default set is added
		// last.
		buttonStatesA.addState(new int[]{android.R.attr.state_pressed}, bottomLeftRoundedDrawable(pressedColor));
		buttonStatesA.addState(new int[]{android.R.attr.state_selected}, bottomLeftRoundedDrawable(pressedColor));
		buttonStatesA.addState(new int[]{}, bottomLeftRoundedDrawable(normalColor));
		leftButton.setBackground(buttonStatesA);

		// separator
		separator.setBackgroundColor(dividerColor);

		// right button
		rightButton.setTextColor(btnColor);
		StateListDrawable buttonStatesB = new StateListDrawable();
		buttonStatesB.addState(new int[]{android.R.attr.state_pressed}, bottomRightRoundedDrawable(pressedColor));
		buttonStatesB.addState(new int[]{android.R.attr.state_selected}, bottomRightRoundedDrawable(pressedColor));
		buttonStatesB.addState(new int[]{}, bottomRightRoundedDrawable(normalColor));
		rightButton.setBackground(buttonStatesB);

		// messages
		messageView.setText(exitMessage);
		leftButton.setText(cancelText);
		rightButton.setText(confirmText);

		// a hidden zero-size SurfaceView is set first, then replaced by the root layout
		SurfaceView dummySurface = new SurfaceView(context);
		dummySurface.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		dummySurface.setVisibility(View.GONE);
		setContentView(dummySurface);
		setContentView(rootLayout);
	}

	@Override
	public final void show() {
		// The layout is decided on every show: offline or landscape gets the 250dp box with no ad,
		// and portrait with a prepared adView wraps to the ad's size.
		Configuration currentConfig = getContext().getResources().getConfiguration();
		if (!AdConfigManager.getInstance().isNetworkConnected(context)) {
			dialogBox.setLayoutParams(new LinearLayout.LayoutParams(
					toPx(250),
					LinearLayout.LayoutParams.WRAP_CONTENT
			));
			bottomDivider.setVisibility(View.GONE);
		} else {
			if (currentConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (adView != null) {
					dialogBox.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT
					));
				} else {
					dialogBox.setLayoutParams(new LinearLayout.LayoutParams(
							toPx(250),
							LinearLayout.LayoutParams.WRAP_CONTENT
					));
				}
				if (adView != null) {
					messageView.setPadding(0, toPx(8), 0, toPx(8));
					// The ad view is attached only here; showAd just prepares it.
					adContainer.addView(adView);
					adView.setOffset(60, 120);
					adView.load();
					// Clicking the ad closes the dialog, which also clears the ad through dismiss.
					adView.setAdClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
					bottomDivider.setVisibility(View.VISIBLE);
				} else {
					bottomDivider.setVisibility(View.GONE);
				}
			} else {
				dialogBox.setLayoutParams(new LinearLayout.LayoutParams(
						toPx(250),
						LinearLayout.LayoutParams.WRAP_CONTENT
				));
				bottomDivider.setVisibility(View.GONE);
			}
		}
		super.show();
	}

	public final void showAd(int adType, Object data, String zoneId) {
		// Any previous ad is cleared first, so a failed call leaves the dialog with no ad.
		clearAd();
		Logger.getInstance().log(ExitDialog.class, "adMode : " + adType + ", data : " + data);
		boolean value = false;
		if (data != null) {
			// A data object that is not a JSONObject, or a failing constructor or check, is
			// swallowed here, leaving value false so the view is discarded below.
			try {
				// Only types 11, 21 and 41 create a view; any other type, or null data, leaves
				// adView null.
				switch (adType) {
					case 11:
						adView = new NativeAdView2(context, zoneId);
						value = adView.checkAd((JSONObject) data);
						break;
					case 21:
						adView = new AdContentView(context, zoneId);
						value = adView.checkAd((JSONObject) data);
						break;
					case 41:
						adView = new AdMediaView(context, zoneId);
						value = adView.checkAd((JSONObject) data);
						break;
					default:
						break;
				}
			} catch (Exception e) {
			}
		}

		// The view is kept only when checkAd returned true; otherwise it is reset and dropped, so
		// show falls back to the no-ad layout.
		if (!value && adView != null) {
			adView.reset();
			adView = null;
		}
	}

	/**
	 * Inner class, so it can reach the dialog's adView and clearAd; it is used only as the button
	 * separator.
	 */
	public class ConfigChangeView extends View {

		public ConfigChangeView(Context context) {
			super(context);
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			// drop the loaded ad when the configuration changes
			if (adView != null) {
				clearAd();
			}
			super.onConfigurationChanged(newConfig);
		}
	}
}
