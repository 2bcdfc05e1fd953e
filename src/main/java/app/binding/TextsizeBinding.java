/*
 * Binds the activity_textsize layout: a LinearLayout root and one included section, exposed
 * through a nested binding under includeArea. The flow is inflate, an optional attach, then bind.
 * bind resolves include_area, binds it through the nested binding, and constructs this object; a
 * missing include_area produces a NullPointerException with the ID's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvimex.android.R;

/**
 * A view binding. Use static {@code inflate} or {@code bind} from this class to create an instance.
 */
public final class TextsizeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Set once in the constructor; children of the included section are read through this object.
   */
  @NonNull
  public final TextSizeSettingBinding includeArea;

  public TextsizeBinding(@NonNull LinearLayout rootView,
      @NonNull TextSizeSettingBinding includeArea) {
    this.rootView = rootView;
    this.includeArea = includeArea;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextsizeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextsizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_textsize, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextsizeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.include_area;
      View includeArea = ViewBindings.findChildViewById(rootView, id);
      if (includeArea == null) {
        break missingId;
      }
      TextSizeSettingBinding binding_includeArea = TextSizeSettingBinding.bind(includeArea);

      return new TextsizeBinding((LinearLayout) rootView, binding_includeArea);
    }
    // Reached only through the break above, at which point id is still include_area.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
