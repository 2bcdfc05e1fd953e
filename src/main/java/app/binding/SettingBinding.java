/*
 * Binds the activity_setting layout, whose root is a CoordinatorLayout and whose content comes
 * from an included section wrapped in a nested binding. bind finds include_area, hands that view
 * to the nested binding's bind, and pairs the result with the root. Without include_area it throws
 * a NullPointerException carrying that ID's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvimex.android.R;

/**
 * A view binding. Use static {@code inflate} or {@code bind} from this class to create an instance.
 */
public final class SettingBinding implements ViewBinding {
  /**
   * Unlike the LinearLayout roots elsewhere here, bind casts this root to CoordinatorLayout, so a
   * layout with a different root class fails with ClassCastException.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final SettingContentBinding includeArea;

  public SettingBinding(@NonNull CoordinatorLayout rootView,
      @NonNull SettingContentBinding includeArea) {
    this.rootView = rootView;
    this.includeArea = includeArea;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while attachToRoot is false lets it supply the root's LayoutParams
    // without attaching the root.
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.include_area;
      View includeArea = ViewBindings.findChildViewById(rootView, id);
      if (includeArea == null) {
        break missingId;
      }
      SettingContentBinding binding_includeArea = SettingContentBinding.bind(includeArea);

      return new SettingBinding((CoordinatorLayout) rootView, binding_includeArea);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
