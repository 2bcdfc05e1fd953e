/*
 * Binds the activity_event_modal layout. inflate creates the tree and passes its root to bind.
 * bind collects four required views and two optional guidelines, then returns them with the
 * ConstraintLayout root. If a required view is missing, it throws, naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvimex.android.R;

public final class EventModalBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CheckBox cbCheckNoSee;

  @NonNull
  public final ImageView ivClose;

  /**
   * May be null. bind stores whatever the lookup returns without failing, so callers must check
   * this field, and rightGuideline too, before using it.
   */
  @Nullable
  public final Guideline leftGuideline;

  @NonNull
  public final LinearLayout llWebView;

  @Nullable
  public final Guideline rightGuideline;

  @NonNull
  public final WebView wvWeb;

  public EventModalBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox cbCheckNoSee,
      @NonNull ImageView ivClose, @Nullable Guideline leftGuideline,
      @NonNull LinearLayout llWebView, @Nullable Guideline rightGuideline,
      @NonNull WebView wvWeb) {
    this.rootView = rootView;
    this.cbCheckNoSee = cbCheckNoSee;
    this.ivClose = ivClose;
    this.leftGuideline = leftGuideline;
    this.llWebView = llWebView;
    this.rightGuideline = rightGuideline;
    this.wvWeb = wvWeb;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventModalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventModalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the inflated root, not the parent, reaches bind. Attaching is done
    // below and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_event_modal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventModalBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.cb_check_no_see;
      CheckBox cbCheckNoSee = ViewBindings.findChildViewById(rootView, id);
      if (cbCheckNoSee == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      // Optional lookup. It does not assign id, so id still holds iv_close here. That causes no
      // wrong report, because id is overwritten before the next check that can break.
      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, R.id.left_guideline);

      id = R.id.ll_web_view;
      LinearLayout llWebView = ViewBindings.findChildViewById(rootView, id);
      if (llWebView == null) {
        break missingId;
      }

      // Also optional. A layout that lacks either guideline still binds, leaving the matching
      // field null.
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, R.id.right_guideline);

      id = R.id.wv_web;
      WebView wvWeb = ViewBindings.findChildViewById(rootView, id);
      if (wvWeb == null) {
        break missingId;
      }

      // The root cast runs after the lookups. A root that is not a ConstraintLayout therefore
      // raises a ClassCastException only once all four required views have been found.
      return new EventModalBinding((ConstraintLayout) rootView, cbCheckNoSee, ivClose,
          leftGuideline, llWebView, rightGuideline, wvWeb);
    }
    // Reached only through a break. It names the required view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
