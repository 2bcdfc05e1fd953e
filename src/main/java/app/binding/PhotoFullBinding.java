/*
 * Binds the activity_photo_full layout: a RelativeLayout root holding a close ImageView and a
 * PhotoView from an external library. bind looks up close first and photoView second, and the
 * first one it cannot find is reported by resource name in a NullPointerException. inflate
 * supplies the tree and, if asked, attaches it to the parent before binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvimex.android.R;
import com.github.chrisbanes.photoview.PhotoView;

/**
 * A view binding. Use static {@code inflate} or {@code bind} from this class to create an instance.
 */
public final class PhotoFullBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView close;

  /**
   * Declared with the library's PhotoView class, so the layout must use that class under photoView
   * or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final PhotoView photoView;

  public PhotoFullBinding(@NonNull RelativeLayout rootView, @NonNull ImageView close,
      @NonNull PhotoView photoView) {
    this.rootView = rootView;
    this.close = close;
    this.photoView = photoView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoFullBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoFullBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_photo_full, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoFullBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.photoView;
      PhotoView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after both lookups pass, so a missing child is
      // reported before a wrong root type would be.
      return new PhotoFullBinding((RelativeLayout) rootView, close, photoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
