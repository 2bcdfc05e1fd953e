package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvimex.android.R;

public final class LoginWebBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout copyrightArea;

  /**
   * Uses the same fragment_container id as ArticleWebBinding. Each binding searches only below its
   * own root, so one layout's container is never bound into the other.
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final TextView guideText;

  @NonNull
  public final LinearLayout guideTextContainer;

  @NonNull
  public final TextView textPolicy;

  @NonNull
  public final TextView textTerms;

  public LoginWebBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout copyrightArea,
      @NonNull FrameLayout fragmentContainer, @NonNull TextView guideText,
      @NonNull LinearLayout guideTextContainer, @NonNull TextView textPolicy,
      @NonNull TextView textTerms) {
    this.rootView = rootView;
    this.copyrightArea = copyrightArea;
    this.fragmentContainer = fragmentContainer;
    this.guideText = guideText;
    this.guideTextContainer = guideTextContainer;
    this.textPolicy = textPolicy;
    this.textTerms = textTerms;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so bind receives the layout root. If the inflater attached the view, it
    // would return the parent.
    View root = inflater.inflate(R.layout.activity_login_web, parent, false);
    // addView is called on parent directly, so attachToParent true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginWebBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The checks stop at the first absent view. If guide_text and text_terms are both missing,
      // for example, id stops at guide_text and text_terms is never looked up.
      id = R.id.copyright_area;
      LinearLayout copyrightArea = ViewBindings.findChildViewById(rootView, id);
      if (copyrightArea == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.guide_text;
      TextView guideText = ViewBindings.findChildViewById(rootView, id);
      if (guideText == null) {
        break missingId;
      }

      id = R.id.guide_text_container;
      LinearLayout guideTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (guideTextContainer == null) {
        break missingId;
      }

      id = R.id.text_policy;
      TextView textPolicy = ViewBindings.findChildViewById(rootView, id);
      if (textPolicy == null) {
        break missingId;
      }

      id = R.id.text_terms;
      TextView textTerms = ViewBindings.findChildViewById(rootView, id);
      if (textTerms == null) {
        break missingId;
      }

      // The cast to RelativeLayout runs only after all six lookups succeed, so a root of the wrong
      // type raises a ClassCastException, not a missing-view error.
      return new LoginWebBinding((RelativeLayout) rootView, copyrightArea, fragmentContainer,
          guideText, guideTextContainer, textPolicy, textTerms);
    }
    // Reached only through a break. getResourceName turns the id into its package:type/entry name
    // and throws Resources.NotFoundException if the resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
