/*
 * Binds the content_pdf_payment layout, whose ScrollView root holds three ConstraintLayout
 * containers and four TextViews, all found by id. inflate builds the views and passes the root to
 * bind. bind looks the children up in a fixed order and throws a NullPointerException naming the
 * first one missing. The binding exposes the root twice, as rootView and as parentArea, which
 * refer to the same ScrollView.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvimex.android.R;

public final class ContentPdfPaymentBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final TextView buyBtn;

  @NonNull
  public final ConstraintLayout clContent;

  @NonNull
  public final ConstraintLayout clPdfPrice;

  @NonNull
  public final ConstraintLayout llDateExplainView;

  /**
   * Same object as rootView, because bind fills it from the root itself rather than from a child
   * lookup.
   */
  @NonNull
  public final ScrollView parentArea;

  @NonNull
  public final TextView pdfDate;

  @NonNull
  public final TextView pdfDateExplain;

  @NonNull
  public final TextView pdfPrice;

  public ContentPdfPaymentBinding(@NonNull ScrollView rootView, @NonNull TextView buyBtn,
      @NonNull ConstraintLayout clContent, @NonNull ConstraintLayout clPdfPrice,
      @NonNull ConstraintLayout llDateExplainView, @NonNull ScrollView parentArea,
      @NonNull TextView pdfDate, @NonNull TextView pdfDateExplain, @NonNull TextView pdfPrice) {
    this.rootView = rootView;
    this.buyBtn = buyBtn;
    this.clContent = clContent;
    this.clPdfPrice = clPdfPrice;
    this.llDateExplainView = llDateExplainView;
    this.parentArea = parentArea;
    this.pdfDate = pdfDate;
    this.pdfDateExplain = pdfDateExplain;
    this.pdfPrice = pdfPrice;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentPdfPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentPdfPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; attaching happens through addView, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.content_pdf_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentPdfPaymentBinding bind(@NonNull View rootView) {
    int id;
    // The block is left at the first null, so the first id checked wins; e.g. if both pdf_date and
    // pdf_price were missing, the exception names pdf_date.
    missingId: {
      id = R.id.buy_btn;
      TextView buyBtn = ViewBindings.findChildViewById(rootView, id);
      if (buyBtn == null) {
        break missingId;
      }

      id = R.id.cl_content;
      ConstraintLayout clContent = ViewBindings.findChildViewById(rootView, id);
      if (clContent == null) {
        break missingId;
      }

      id = R.id.cl_pdf_price;
      ConstraintLayout clPdfPrice = ViewBindings.findChildViewById(rootView, id);
      if (clPdfPrice == null) {
        break missingId;
      }

      id = R.id.ll_date_explain_view;
      ConstraintLayout llDateExplainView = ViewBindings.findChildViewById(rootView, id);
      if (llDateExplainView == null) {
        break missingId;
      }

      // The root doubles as parentArea, so this step does no search and cannot break out of the
      // block, but the cast throws ClassCastException if the root is not a ScrollView.
      ScrollView parentArea = (ScrollView) rootView;

      id = R.id.pdf_date;
      TextView pdfDate = ViewBindings.findChildViewById(rootView, id);
      if (pdfDate == null) {
        break missingId;
      }

      id = R.id.pdf_date_explain;
      TextView pdfDateExplain = ViewBindings.findChildViewById(rootView, id);
      if (pdfDateExplain == null) {
        break missingId;
      }

      id = R.id.pdf_price;
      TextView pdfPrice = ViewBindings.findChildViewById(rootView, id);
      if (pdfPrice == null) {
        break missingId;
      }

      return new ContentPdfPaymentBinding((ScrollView) rootView, buyBtn, clContent, clPdfPrice, llDateExplainView, parentArea, pdfDate, pdfDateExplain, pdfPrice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
