/*
 * Binds the activity_bigcare layout. inflate creates the tree and hands its root to bind, which
 * checks for three required child views and returns them together with the root. The root also
 * serves as containerView, so that field and rootView hold the same RelativeLayout object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvimex.android.R;

public final class BigcareBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * This is the same object as rootView, not a separate child, so changes made through either
   * field affect one view.
   */
  @NonNull
  public final RelativeLayout containerView;

  @NonNull
  public final RelativeLayout finishView;

  @NonNull
  public final LinearLayout offlineArea;

  @NonNull
  public final WebView webView;

  public BigcareBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout containerView,
      @NonNull RelativeLayout finishView, @NonNull LinearLayout offlineArea,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.containerView = containerView;
    this.finishView = finishView;
    this.offlineArea = offlineArea;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BigcareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BigcareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that the returned View is the layout root. When attaching is requested,
    // addView does it, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_bigcare, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BigcareBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // This cast comes before any lookup, so a root that is not a RelativeLayout fails with a
      // ClassCastException before the missing-view checks run.
      RelativeLayout containerView = (RelativeLayout) rootView;

      // The checks run in the order finishView, offline_area, webView. The first lookup that
      // returns null leaves id at that view's id for the error message.
      id = R.id.finishView;
      RelativeLayout finishView = ViewBindings.findChildViewById(rootView, id);
      if (finishView == null) {
        break missingId;
      }

      id = R.id.offline_area;
      LinearLayout offlineArea = ViewBindings.findChildViewById(rootView, id);
      if (offlineArea == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new BigcareBinding((RelativeLayout) rootView, containerView, finishView, offlineArea,
          webView);
    }
    // Reached only through a break. It turns the failing id into its full resource name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
