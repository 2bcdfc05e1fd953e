/*
 * Binds the activity_pdf_subscribe_apply layout to a LinearLayout root plus one nested binding for
 * the section included under include_area. Inflation follows the same path as the other bindings
 * here: inflate with attachToRoot false, an optional manual addView, then bind. bind fails with a
 * NullPointerException carrying the resource name when include_area is absent, so a returned
 * instance always holds both references.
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
public final class PdfSubscribeApplyBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Holds the nested binding created from the include_area view; children of the included section
   * are reached through it.
   */
  @NonNull
  public final ContentPdfSubscribeApplyBinding includeArea;

  public PdfSubscribeApplyBinding(@NonNull LinearLayout rootView,
      @NonNull ContentPdfSubscribeApplyBinding includeArea) {
    this.rootView = rootView;
    this.includeArea = includeArea;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfSubscribeApplyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfSubscribeApplyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_pdf_subscribe_apply, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfSubscribeApplyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.include_area;
      View includeArea = ViewBindings.findChildViewById(rootView, id);
      if (includeArea == null) {
        break missingId;
      }
      // The include_area view, not this layout's root, is passed as the root for the nested
      // binding.
      ContentPdfSubscribeApplyBinding binding_includeArea = ContentPdfSubscribeApplyBinding.bind(includeArea);

      return new PdfSubscribeApplyBinding((LinearLayout) rootView, binding_includeArea);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
