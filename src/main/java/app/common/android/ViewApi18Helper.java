/*
 * View and storage helper for API 18. It adds a window-id check to the base hasWindow test and
 * reports free space on the data partition.
 */
package app.common.android;

import android.annotation.TargetApi;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;

@TargetApi(18)
public class ViewApi18Helper extends ViewInfoBase {
  @Override
  public int getRequiredSdkCode() {
    return 18;
  }

  @Override
  public boolean hasWindow(View view) {
    // A view counts as having a window if the base check passes or it has a non-null window id.
    return super.hasWindow(view) || view.getWindowId() != null;
  }

  /**
   * Returns available storage on the data partition in kilobytes.
   */
  @Override
  public final long getAvailableStorageKb() {
    StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
    // Integer division drops the remainder, so for example 2047 bytes reports as 1 KB.
    return statFs.getAvailableBytes() / 1024L;
  }
}
