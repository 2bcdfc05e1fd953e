/*
 * Connects the text copy dialog layout to typed views: a close button and a WebView. The inflate
 * methods create the tree and hand its root to bind. bind looks up both children in order and
 * throws a NullPointerException that names the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvimex.android.R;

/** View binding for the text copy dialog layout */
public final class TextCopyDialogBinding implements ViewBinding {

  @NonNull public final RelativeLayout rootView;

  @NonNull public final ImageButton closeBtn;

  @NonNull public final WebView dialogWebview;

  public TextCopyDialogBinding(
      @NonNull RelativeLayout rootView,
      @NonNull ImageButton closeBtn,
      @NonNull WebView dialogWebview) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.dialogWebview = dialogWebview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextCopyDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextCopyDialogBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned view is this layout's root; attaching, if
    // requested, happens on the next lines.
    View root = inflater.inflate(R.layout.textcopy_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextCopyDialogBinding bind(@NonNull View rootView) {
    int id;
    // A lookup that returns null breaks out of this block, and id then still names that view.
    missingId:
    {
      id = R.id.close_btn;
      ImageButton closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.dialog_webview;
      WebView dialogWebview = ViewBindings.findChildViewById(rootView, id);
      if (dialogWebview == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or the cast throws ClassCastException.
      return new TextCopyDialogBinding((RelativeLayout) rootView, closeBtn, dialogWebview);
    }
    // For example, if close_btn is absent, the WebView is never looked up, and the message names
    // close_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
