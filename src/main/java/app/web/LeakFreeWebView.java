package app.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.lang.reflect.Field;

/**
 * Every constructor passes the application context, so the view never holds the Activity it was
 * created in.
 */
public class LeakFreeWebView extends WebView {
  public static Field configCallbackField = null;
  static {
    // The hidden field is looked up once per process. If the lookup fails, the field stays null
    // and destroy skips the reset.
    try {
      final Class<?> browserFrameCls = Class.forName("android.webkit.BrowserFrame");
      configCallbackField = browserFrameCls.getDeclaredField("sConfigCallback");
      configCallbackField.setAccessible(true);
    } catch (Exception e) {

    }
  }
  public LeakFreeWebView(Context context) {
    // Don't use context passed. Use context.getApplicationContext()
    super(context.getApplicationContext());
  }

  public LeakFreeWebView(Context context, AttributeSet attr) {
    // Don't use context passed. Use context.getApplicationContext()
    super(context.getApplicationContext(), attr);
  }

  public LeakFreeWebView(Context context, AttributeSet attr, int defStyleAttr) {
    // Don't use context passed. Use context.getApplicationContext()
    super(context.getApplicationContext(), attr, defStyleAttr);
  }

  /**
   * Clears the static field only after the base destroy. A failure to set it is rethrown
   * unchecked.
   */
  @Override
  public void destroy() {
    super.destroy();
    try {
      // Reset the static BrowserFrame config callback via reflection
      if(configCallbackField != null) {
        configCallbackField.set(null, null);
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
