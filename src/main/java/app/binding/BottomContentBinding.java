/*
 * Binds the bottom_content layout's root LinearLayout and four child views into one object of
 * final fields. inflate turns the layout into views and hands the root to bind. bind looks up each
 * required child by id in a fixed order and throws a NullPointerException naming the first id it
 * cannot find. Callers then reach the views through the fields, and through getRoot, which returns
 * the root the binding was built from.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvimex.android.R;

public final class BottomContentBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout memberCertificationArea;

  @NonNull
  public final TextView paperSubscribeQuestionNumber;

  @NonNull
  public final TextView pdfQuestionEmail;

  @NonNull
  public final TextView subscribeCertification;

  public BottomContentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout memberCertificationArea,
      @NonNull TextView paperSubscribeQuestionNumber, @NonNull TextView pdfQuestionEmail,
      @NonNull TextView subscribeCertification) {
    this.rootView = rootView;
    this.memberCertificationArea = memberCertificationArea;
    this.paperSubscribeQuestionNumber = paperSubscribeQuestionNumber;
    this.pdfQuestionEmail = pdfQuestionEmail;
    this.subscribeCertification = subscribeCertification;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can use it for layout parameters, and attaching is
    // done by addView below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.bottom_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomContentBinding bind(@NonNull View rootView) {
    // id always holds the last id tried, so after a break it names the missing view; e.g. if
    // pdf_question_email is absent, the first two lookups succeed and the message names that
    // entry.
    int id;
    missingId: {
      id = R.id.member_certification_area;
      LinearLayout memberCertificationArea = ViewBindings.findChildViewById(rootView, id);
      if (memberCertificationArea == null) {
        break missingId;
      }

      id = R.id.paper_subscribe_question_number;
      TextView paperSubscribeQuestionNumber = ViewBindings.findChildViewById(rootView, id);
      if (paperSubscribeQuestionNumber == null) {
        break missingId;
      }

      id = R.id.pdf_question_email;
      TextView pdfQuestionEmail = ViewBindings.findChildViewById(rootView, id);
      if (pdfQuestionEmail == null) {
        break missingId;
      }

      id = R.id.subscribe_certification;
      TextView subscribeCertification = ViewBindings.findChildViewById(rootView, id);
      if (subscribeCertification == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a LinearLayout throws
      // ClassCastException here.
      return new BottomContentBinding((LinearLayout) rootView, memberCertificationArea, paperSubscribeQuestionNumber, pdfQuestionEmail, subscribeCertification);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
