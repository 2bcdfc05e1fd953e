/*
 * Connects the views of the content_pdf_subscribe_apply layout to typed, final fields so callers
 * can reach each widget without their own id lookups. The static inflate methods build the view
 * tree and then hand its root to bind. bind finds every required child by id, wraps the two
 * included sub-layouts in BottomContentBinding objects, and passes everything to the constructor.
 * If any required id cannot be found, no binding is returned and an exception names the missing
 * id. Once built, an instance only holds the references; it keeps no other state and does nothing
 * more with the views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvimex.android.R;

/**
 * Immutable holder of view references for one inflated tree. Create it through inflate or bind
 * rather than the constructor, because only bind checks that each view exists.
 */
public final class ContentPdfSubscribeApplyBinding implements ViewBinding {
  /**
   * The top-level ScrollView of the tree, returned by getRoot; bind stores the same object in
   * parentArea.
   */
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final ConstraintLayout clPaperDatePrice;

  @NonNull
  public final ConstraintLayout clPaperInfoImg;

  @NonNull
  public final RelativeLayout contentParent;

  @NonNull
  public final TextView dayDate;

  @NonNull
  public final TextView icText;

  @NonNull
  public final ImageView icTop;

  @NonNull
  public final ImageView ivNewspaper;

  @NonNull
  public final TextView monDate;

  @NonNull
  public final TextView paperBuyBtn;

  /**
   * The wrapper that bind builds around the view with id paper_include, not that raw view itself.
   */
  @NonNull
  public final BottomContentBinding paperInclude;

  @NonNull
  public final ConstraintLayout paperPriceArea;

  @NonNull
  public final View paperSubscribeLine;

  @NonNull
  public final TextView paperSubscribeText;

  /**
   * The same ScrollView instance as rootView. bind takes it from the root cast, not from an id
   * lookup, so it can never be missing.
   */
  @NonNull
  public final ScrollView parentArea;

  @NonNull
  public final TextView pdfBuyBtn;

  /**
   * The BottomContentBinding that bind builds around the view with id pdf_include, a second
   * instance of the same wrapper type as paperInclude.
   */
  @NonNull
  public final BottomContentBinding pdfInclude;

  @NonNull
  public final View pdfLine00;

  @NonNull
  public final View pdfLine01;

  @NonNull
  public final LinearLayout pdfPriceArea1;

  @NonNull
  public final LinearLayout pdfPriceArea2;

  @NonNull
  public final View pdfSeeLine;

  @NonNull
  public final TextView pdfSeeText;

  @NonNull
  public final ImageView priceCheck1;

  @NonNull
  public final ImageView priceCheck2;

  @NonNull
  public final TextView priceValue1;

  @NonNull
  public final TextView priceValue2;

  @NonNull
  public final RelativeLayout tabArea;

  @NonNull
  public final RelativeLayout tabContentPaper;

  @NonNull
  public final RelativeLayout tabContentPdf;

  @NonNull
  public final LinearLayout tabLineArea;

  @NonNull
  public final LinearLayout tabTextArea;

  @NonNull
  public final RelativeLayout topExplainArea;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvPayInfo;

  @NonNull
  public final TextView tvPrice;

  public ContentPdfSubscribeApplyBinding(@NonNull ScrollView rootView,
      @NonNull ConstraintLayout clPaperDatePrice, @NonNull ConstraintLayout clPaperInfoImg,
      @NonNull RelativeLayout contentParent, @NonNull TextView dayDate, @NonNull TextView icText,
      @NonNull ImageView icTop, @NonNull ImageView ivNewspaper, @NonNull TextView monDate,
      @NonNull TextView paperBuyBtn, @NonNull BottomContentBinding paperInclude,
      @NonNull ConstraintLayout paperPriceArea, @NonNull View paperSubscribeLine,
      @NonNull TextView paperSubscribeText, @NonNull ScrollView parentArea,
      @NonNull TextView pdfBuyBtn, @NonNull BottomContentBinding pdfInclude, @NonNull View pdfLine00,
      @NonNull View pdfLine01, @NonNull LinearLayout pdfPriceArea1,
      @NonNull LinearLayout pdfPriceArea2, @NonNull View pdfSeeLine, @NonNull TextView pdfSeeText,
      @NonNull ImageView priceCheck1, @NonNull ImageView priceCheck2,
      @NonNull TextView priceValue1, @NonNull TextView priceValue2, @NonNull RelativeLayout tabArea,
      @NonNull RelativeLayout tabContentPaper, @NonNull RelativeLayout tabContentPdf,
      @NonNull LinearLayout tabLineArea, @NonNull LinearLayout tabTextArea,
      @NonNull RelativeLayout topExplainArea, @NonNull TextView tvDate,
      @NonNull TextView tvPayInfo, @NonNull TextView tvPrice) {
    this.rootView = rootView;
    this.clPaperDatePrice = clPaperDatePrice;
    this.clPaperInfoImg = clPaperInfoImg;
    this.contentParent = contentParent;
    this.dayDate = dayDate;
    this.icText = icText;
    this.icTop = icTop;
    this.ivNewspaper = ivNewspaper;
    this.monDate = monDate;
    this.paperBuyBtn = paperBuyBtn;
    this.paperInclude = paperInclude;
    this.paperPriceArea = paperPriceArea;
    this.paperSubscribeLine = paperSubscribeLine;
    this.paperSubscribeText = paperSubscribeText;
    this.parentArea = parentArea;
    this.pdfBuyBtn = pdfBuyBtn;
    this.pdfInclude = pdfInclude;
    this.pdfLine00 = pdfLine00;
    this.pdfLine01 = pdfLine01;
    this.pdfPriceArea1 = pdfPriceArea1;
    this.pdfPriceArea2 = pdfPriceArea2;
    this.pdfSeeLine = pdfSeeLine;
    this.pdfSeeText = pdfSeeText;
    this.priceCheck1 = priceCheck1;
    this.priceCheck2 = priceCheck2;
    this.priceValue1 = priceValue1;
    this.priceValue2 = priceValue2;
    this.tabArea = tabArea;
    this.tabContentPaper = tabContentPaper;
    this.tabContentPdf = tabContentPdf;
    this.tabLineArea = tabLineArea;
    this.tabTextArea = tabTextArea;
    this.topExplainArea = topExplainArea;
    this.tvDate = tvDate;
    this.tvPayInfo = tvPayInfo;
    this.tvPrice = tvPrice;
  }

  /**
   * Gives the ViewBinding contract the ScrollView at the top of the tree, typed narrowly so
   * callers need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Shortcut for a tree with no parent; it is not attached anywhere, and the caller must add
   * getRoot() to a container itself.
   */
  @NonNull
  public static ContentPdfSubscribeApplyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false. With attachToParent true and a null
   * parent, parent.addView throws a NullPointerException.
   */
  @NonNull
  public static ContentPdfSubscribeApplyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here always leaves attaching to the next step. The parent, when given, still
    // supplies layout parameters for the root.
    View root = inflater.inflate(R.layout.content_pdf_subscribe_apply, parent, false);
    // Attaching is done by hand after inflating, so inflate always returns the inflated root and
    // never the parent, which is what bind needs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the views in a fixed order and stops at the first one that is absent. A root that is
   * not a ScrollView fails the cast and throws ClassCastException, not the missing-view error.
   */
  @NonNull
  public static ContentPdfSubscribeApplyBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so that a missing view can be reported by name.
    int id;
    // Every failed lookup breaks out of this labeled block. The last value written to id then
    // tells the code below which view was not found. For example, if cl_paper_date_price is found
    // but cl_paper_info_img is not, id still holds R.id.cl_paper_info_img when control reaches the
    // throw.
    missingId: {
      id = R.id.cl_paper_date_price;
      ConstraintLayout clPaperDatePrice = ViewBindings.findChildViewById(rootView, id);
      if (clPaperDatePrice == null) {
        break missingId;
      }

      id = R.id.cl_paper_info_img;
      ConstraintLayout clPaperInfoImg = ViewBindings.findChildViewById(rootView, id);
      if (clPaperInfoImg == null) {
        break missingId;
      }

      id = R.id.content_parent;
      RelativeLayout contentParent = ViewBindings.findChildViewById(rootView, id);
      if (contentParent == null) {
        break missingId;
      }

      id = R.id.dayDate;
      TextView dayDate = ViewBindings.findChildViewById(rootView, id);
      if (dayDate == null) {
        break missingId;
      }

      id = R.id.ic_text;
      TextView icText = ViewBindings.findChildViewById(rootView, id);
      if (icText == null) {
        break missingId;
      }

      id = R.id.ic_top;
      ImageView icTop = ViewBindings.findChildViewById(rootView, id);
      if (icTop == null) {
        break missingId;
      }

      id = R.id.iv_newspaper;
      ImageView ivNewspaper = ViewBindings.findChildViewById(rootView, id);
      if (ivNewspaper == null) {
        break missingId;
      }

      id = R.id.monDate;
      TextView monDate = ViewBindings.findChildViewById(rootView, id);
      if (monDate == null) {
        break missingId;
      }

      id = R.id.paper_buy_btn;
      TextView paperBuyBtn = ViewBindings.findChildViewById(rootView, id);
      if (paperBuyBtn == null) {
        break missingId;
      }

      id = R.id.paper_include;
      View paperInclude = ViewBindings.findChildViewById(rootView, id);
      if (paperInclude == null) {
        break missingId;
      }
      // Runs right after the null check, so the included view is only wrapped once it is known to
      // exist. Any failure inside BottomContentBinding.bind comes from that class, not from this
      // block.
      BottomContentBinding binding_paperInclude = BottomContentBinding.bind(paperInclude);

      id = R.id.paper_price_area;
      ConstraintLayout paperPriceArea = ViewBindings.findChildViewById(rootView, id);
      if (paperPriceArea == null) {
        break missingId;
      }

      id = R.id.paper_subscribe_line;
      View paperSubscribeLine = ViewBindings.findChildViewById(rootView, id);
      if (paperSubscribeLine == null) {
        break missingId;
      }

      id = R.id.paper_subscribe_text;
      TextView paperSubscribeText = ViewBindings.findChildViewById(rootView, id);
      if (paperSubscribeText == null) {
        break missingId;
      }

      // The root itself serves as this field, so no id is set or checked for it.
      ScrollView parentArea = (ScrollView) rootView;

      id = R.id.pdf_buy_btn;
      TextView pdfBuyBtn = ViewBindings.findChildViewById(rootView, id);
      if (pdfBuyBtn == null) {
        break missingId;
      }

      id = R.id.pdf_include;
      View pdfInclude = ViewBindings.findChildViewById(rootView, id);
      if (pdfInclude == null) {
        break missingId;
      }
      // The same pattern as paper_include. The two included views get separate wrapper instances
      // even though the types match.
      BottomContentBinding binding_pdfInclude = BottomContentBinding.bind(pdfInclude);

      id = R.id.pdf_line_00;
      View pdfLine00 = ViewBindings.findChildViewById(rootView, id);
      if (pdfLine00 == null) {
        break missingId;
      }

      id = R.id.pdf_line_01;
      View pdfLine01 = ViewBindings.findChildViewById(rootView, id);
      if (pdfLine01 == null) {
        break missingId;
      }

      id = R.id.pdf_price_area_1;
      LinearLayout pdfPriceArea1 = ViewBindings.findChildViewById(rootView, id);
      if (pdfPriceArea1 == null) {
        break missingId;
      }

      id = R.id.pdf_price_area_2;
      LinearLayout pdfPriceArea2 = ViewBindings.findChildViewById(rootView, id);
      if (pdfPriceArea2 == null) {
        break missingId;
      }

      id = R.id.pdf_see_line;
      View pdfSeeLine = ViewBindings.findChildViewById(rootView, id);
      if (pdfSeeLine == null) {
        break missingId;
      }

      id = R.id.pdf_see_text;
      TextView pdfSeeText = ViewBindings.findChildViewById(rootView, id);
      if (pdfSeeText == null) {
        break missingId;
      }

      id = R.id.price_check_1;
      ImageView priceCheck1 = ViewBindings.findChildViewById(rootView, id);
      if (priceCheck1 == null) {
        break missingId;
      }

      id = R.id.price_check_2;
      ImageView priceCheck2 = ViewBindings.findChildViewById(rootView, id);
      if (priceCheck2 == null) {
        break missingId;
      }

      id = R.id.price_value_1;
      TextView priceValue1 = ViewBindings.findChildViewById(rootView, id);
      if (priceValue1 == null) {
        break missingId;
      }

      id = R.id.price_value_2;
      TextView priceValue2 = ViewBindings.findChildViewById(rootView, id);
      if (priceValue2 == null) {
        break missingId;
      }

      id = R.id.tab_area;
      RelativeLayout tabArea = ViewBindings.findChildViewById(rootView, id);
      if (tabArea == null) {
        break missingId;
      }

      id = R.id.tab_content_paper;
      RelativeLayout tabContentPaper = ViewBindings.findChildViewById(rootView, id);
      if (tabContentPaper == null) {
        break missingId;
      }

      id = R.id.tab_content_pdf;
      RelativeLayout tabContentPdf = ViewBindings.findChildViewById(rootView, id);
      if (tabContentPdf == null) {
        break missingId;
      }

      id = R.id.tab_line_area;
      LinearLayout tabLineArea = ViewBindings.findChildViewById(rootView, id);
      if (tabLineArea == null) {
        break missingId;
      }

      id = R.id.tab_text_area;
      LinearLayout tabTextArea = ViewBindings.findChildViewById(rootView, id);
      if (tabTextArea == null) {
        break missingId;
      }

      id = R.id.top_explain_area;
      RelativeLayout topExplainArea = ViewBindings.findChildViewById(rootView, id);
      if (topExplainArea == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_pay_info;
      TextView tvPayInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvPayInfo == null) {
        break missingId;
      }

      // This is the last required lookup. Reaching the return below means all of the id lookups
      // succeeded and both included views were wrapped.
      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      // The root appears twice in the argument list, once cast for rootView and once as
      // parentArea, so the two fields hold the same object.
      return new ContentPdfSubscribeApplyBinding((ScrollView) rootView, clPaperDatePrice,
          clPaperInfoImg, contentParent, dayDate, icText, icTop, ivNewspaper, monDate, paperBuyBtn,
          binding_paperInclude, paperPriceArea, paperSubscribeLine, paperSubscribeText, parentArea,
          pdfBuyBtn, binding_pdfInclude, pdfLine00, pdfLine01, pdfPriceArea1, pdfPriceArea2,
          pdfSeeLine, pdfSeeText, priceCheck1, priceCheck2, priceValue1, priceValue2, tabArea,
          tabContentPaper, tabContentPdf, tabLineArea, tabTextArea, topExplainArea, tvDate,
          tvPayInfo, tvPrice);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name, with package, type and entry, so the message can name the view. An id that has no
    // resource entry would make this call throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Uses NullPointerException for a layout that does not match the fields. The message names
    // only the first missing id, even if later ones are absent too.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
