/*
 * Binds the activity_pdf_payment layout, whose only required child is an included section wrapped
 * in its own binding. inflate builds the tree and calls bind. bind finds the include_area view,
 * hands it to the nested binding's bind, and stores the result beside the LinearLayout root. A
 * missing include_area ends in a NullPointerException naming that ID.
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
public final class PdfPaymentBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Views inside the included section are reached through this nested binding rather than through
   * fields of this class.
   */
  @NonNull
  public final ContentPdfPaymentBinding includeArea;

  public PdfPaymentBinding(@NonNull LinearLayout rootView,
      @NonNull ContentPdfPaymentBinding includeArea) {
    this.rootView = rootView;
    this.includeArea = includeArea;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's own root, which bind then casts to
    // LinearLayout.
    View root = inflater.inflate(R.layout.activity_pdf_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfPaymentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.include_area;
      View includeArea = ViewBindings.findChildViewById(rootView, id);
      if (includeArea == null) {
        break missingId;
      }
      // Any exception thrown while binding the included section propagates out of this method
      // unchanged.
      ContentPdfPaymentBinding binding_includeArea = ContentPdfPaymentBinding.bind(includeArea);

      return new PdfPaymentBinding((LinearLayout) rootView, binding_includeArea);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
