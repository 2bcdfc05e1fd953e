/*
 * Helper for API 19. Its window test relies only on attachment and ignores the API 18 checks, and
 * it supplies match-parent layout params.
 */
package app.common.android;

import android.annotation.TargetApi;
import android.view.View;
import android.view.ViewGroup;

@TargetApi(19)
public class ViewApi19Helper extends ViewApi18Helper {
  @Override
  public final int getRequiredSdkCode() {
    return 19;
  }

  @Override
  public final boolean hasWindow(View view) {
    // Replaces the inherited check entirely rather than combining it with super.
    return view.isAttachedToWindow();
  }

  /**
   * Returns LayoutParams with MATCH_PARENT width and height.
   */
  @Override
  public final ViewGroup.LayoutParams createFullScreenLayoutParams() {
    return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
  }
}
