/*
 * Holds typed references to the views of the app_bar_pdf layout, so callers avoid repeated ID
 * lookups and casts. The static inflate methods turn the layout resource into a view tree and hand
 * its root to bind. bind finds each required child by ID in a fixed sequence and passes all of
 * them to the constructor. A single missing child stops binding with a NullPointerException naming
 * that ID, so a partially filled binding is never returned. Every field is final and is set
 * exactly once.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvimex.android.R;
import com.zhouyou.view.seekbar.SignSeekBar;

/**
 * A view binding. Use static {@code inflate} or {@code bind} from this class to create an instance.
 */
public final class AppBarPdfBinding implements ViewBinding {
  /**
   * The outer LinearLayout of the inflated tree, returned by getRoot. bind casts the view it
   * receives to this type, so a root of any other class fails with ClassCastException.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomArea;

  /**
   * Declared with the external library's seek bar class, so a view of another class under
   * bottomSeekBar makes the assignment in bind fail with ClassCastException.
   */
  @NonNull
  public final SignSeekBar bottomSeekBar;

  @NonNull
  public final LinearLayout bottomThumnailArea;

  /**
   * Points at the same LinearLayout object as rootView, since bind passes the root cast twice;
   * layout changes made through either name affect the one view.
   */
  @NonNull
  public final LinearLayout coordinator;

  @NonNull
  public final TextView currentPostionTextview;

  @NonNull
  public final View dimArea;

  @NonNull
  public final RelativeLayout horizontalScrollArea;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivImgJpg;

  @NonNull
  public final ImageView ivShowPastDate;

  @NonNull
  public final TextView lastPostionTextview;

  @NonNull
  public final LinearLayout llThumbnailTitle;

  @NonNull
  public final ImageButton pageSeeClose;

  @NonNull
  public final RelativeLayout pdfParentLayout;

  @NonNull
  public final ImageView preImageView;

  @NonNull
  public final TextView preImageViewText;

  @NonNull
  public final RelativeLayout previewArea;

  @NonNull
  public final View thumShadow;

  @NonNull
  public final LinearLayout thumbLinear;

  @NonNull
  public final HorizontalScrollView thumbScroll;

  @NonNull
  public final ImageButton thumnailAreaBtn;

  @NonNull
  public final ImageButton thumnailBackBtn;

  @NonNull
  public final TextView thumnailTopText;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  public AppBarPdfBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bottomArea,
      @NonNull SignSeekBar bottomSeekBar, @NonNull LinearLayout bottomThumnailArea,
      @NonNull LinearLayout coordinator, @NonNull TextView currentPostionTextview,
      @NonNull View dimArea, @NonNull RelativeLayout horizontalScrollArea, @NonNull ImageView ivBack,
      @NonNull ImageView ivImgJpg, @NonNull ImageView ivShowPastDate,
      @NonNull TextView lastPostionTextview, @NonNull LinearLayout llThumbnailTitle,
      @NonNull ImageButton pageSeeClose, @NonNull RelativeLayout pdfParentLayout,
      @NonNull ImageView preImageView, @NonNull TextView preImageViewText,
      @NonNull RelativeLayout previewArea, @NonNull View thumShadow,
      @NonNull LinearLayout thumbLinear, @NonNull HorizontalScrollView thumbScroll,
      @NonNull ImageButton thumnailAreaBtn, @NonNull ImageButton thumnailBackBtn,
      @NonNull TextView thumnailTopText, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.bottomArea = bottomArea;
    this.bottomSeekBar = bottomSeekBar;
    this.bottomThumnailArea = bottomThumnailArea;
    this.coordinator = coordinator;
    this.currentPostionTextview = currentPostionTextview;
    this.dimArea = dimArea;
    this.horizontalScrollArea = horizontalScrollArea;
    this.ivBack = ivBack;
    this.ivImgJpg = ivImgJpg;
    this.ivShowPastDate = ivShowPastDate;
    this.lastPostionTextview = lastPostionTextview;
    this.llThumbnailTitle = llThumbnailTitle;
    this.pageSeeClose = pageSeeClose;
    this.pdfParentLayout = pdfParentLayout;
    this.preImageView = preImageView;
    this.preImageViewText = preImageViewText;
    this.previewArea = previewArea;
    this.thumShadow = thumShadow;
    this.thumbLinear = thumbLinear;
    this.thumbScroll = thumbScroll;
    this.thumnailAreaBtn = thumnailAreaBtn;
    this.thumnailBackBtn = thumnailBackBtn;
    this.thumnailTopText = thumnailTopText;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same object as the rootView field, typed as LinearLayout rather than View.
    return rootView;
  }

  /**
   * Shorthand for the three-argument form with no parent and attachToParent false. The root gets
   * no LayoutParams from a parent and stays detached until the caller adds it.
   */
  @NonNull
  public static AppBarPdfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarPdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, a non-null parent still supplies LayoutParams for the root, and
    // inflate returns the layout's own root rather than the parent, which is what bind needs.
    View root = inflater.inflate(R.layout.app_bar_pdf, parent, false);
    // Attaching is done by hand afterwards. attachToParent true with a null parent throws
    // NullPointerException here, before any binding is attempted.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects the root of an app_bar_pdf tree and searches only below it for 24 child IDs; it never
   * inflates anything itself.
   */
  @NonNull
  public static AppBarPdfBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its ID into id before searching. When a check breaks out of this labelled
    // block, id still holds the first ID that was not found, and the code after the block reports
    // it.
    missingId: {
      id = R.id.bottomArea;
      LinearLayout bottomArea = ViewBindings.findChildViewById(rootView, id);
      if (bottomArea == null) {
        break missingId;
      }

      id = R.id.bottomSeekBar;
      SignSeekBar bottomSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomSeekBar == null) {
        break missingId;
      }

      id = R.id.bottomThumnailArea;
      LinearLayout bottomThumnailArea = ViewBindings.findChildViewById(rootView, id);
      if (bottomThumnailArea == null) {
        break missingId;
      }

      // The root view itself doubles as the coordinator layout.
      LinearLayout coordinator = (LinearLayout) rootView;

      // The root cast just above runs after the first three lookups. A root that is not a
      // LinearLayout passes those checks and then fails with ClassCastException before any later
      // ID is examined.
      id = R.id.currentPostionTextview;
      TextView currentPostionTextview = ViewBindings.findChildViewById(rootView, id);
      if (currentPostionTextview == null) {
        break missingId;
      }

      id = R.id.dimArea;
      View dimArea = ViewBindings.findChildViewById(rootView, id);
      if (dimArea == null) {
        break missingId;
      }

      id = R.id.horizontalScrollArea;
      RelativeLayout horizontalScrollArea = ViewBindings.findChildViewById(rootView, id);
      if (horizontalScrollArea == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_img_jpg;
      ImageView ivImgJpg = ViewBindings.findChildViewById(rootView, id);
      if (ivImgJpg == null) {
        break missingId;
      }

      id = R.id.iv_show_past_date;
      ImageView ivShowPastDate = ViewBindings.findChildViewById(rootView, id);
      if (ivShowPastDate == null) {
        break missingId;
      }

      id = R.id.lastPostionTextview;
      TextView lastPostionTextview = ViewBindings.findChildViewById(rootView, id);
      if (lastPostionTextview == null) {
        break missingId;
      }

      id = R.id.ll_thumbnail_title;
      LinearLayout llThumbnailTitle = ViewBindings.findChildViewById(rootView, id);
      if (llThumbnailTitle == null) {
        break missingId;
      }

      id = R.id.page_see_close;
      ImageButton pageSeeClose = ViewBindings.findChildViewById(rootView, id);
      if (pageSeeClose == null) {
        break missingId;
      }

      id = R.id.pdfParentLayout;
      RelativeLayout pdfParentLayout = ViewBindings.findChildViewById(rootView, id);
      if (pdfParentLayout == null) {
        break missingId;
      }

      id = R.id.preImageView;
      ImageView preImageView = ViewBindings.findChildViewById(rootView, id);
      if (preImageView == null) {
        break missingId;
      }

      id = R.id.preImageView_text;
      TextView preImageViewText = ViewBindings.findChildViewById(rootView, id);
      if (preImageViewText == null) {
        break missingId;
      }

      id = R.id.previewArea;
      RelativeLayout previewArea = ViewBindings.findChildViewById(rootView, id);
      if (previewArea == null) {
        break missingId;
      }

      id = R.id.thum_shadow;
      View thumShadow = ViewBindings.findChildViewById(rootView, id);
      if (thumShadow == null) {
        break missingId;
      }

      id = R.id.thumbLinear;
      LinearLayout thumbLinear = ViewBindings.findChildViewById(rootView, id);
      if (thumbLinear == null) {
        break missingId;
      }

      id = R.id.thumbScroll;
      HorizontalScrollView thumbScroll = ViewBindings.findChildViewById(rootView, id);
      if (thumbScroll == null) {
        break missingId;
      }

      id = R.id.thumnailArea_btn;
      ImageButton thumnailAreaBtn = ViewBindings.findChildViewById(rootView, id);
      if (thumnailAreaBtn == null) {
        break missingId;
      }

      id = R.id.thumnailBackBtn;
      ImageButton thumnailBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (thumnailBackBtn == null) {
        break missingId;
      }

      id = R.id.thumnailTopText;
      TextView thumnailTopText = ViewBindings.findChildViewById(rootView, id);
      if (thumnailTopText == null) {
        break missingId;
      }

      // Toolbar here is the AndroidX widget class; a platform toolbar under this ID would fail the
      // typed assignment with ClassCastException.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root is cast again for the rootView
      // argument, which is the same object already held as coordinator.
      return new AppBarPdfBinding((LinearLayout) rootView, bottomArea, bottomSeekBar,
          bottomThumnailArea, coordinator, currentPostionTextview, dimArea, horizontalScrollArea,
          ivBack, ivImgJpg, ivShowPastDate, lastPostionTextview, llThumbnailTitle, pageSeeClose,
          pdfParentLayout, preImageView, preImageViewText, previewArea, thumShadow, thumbLinear,
          thumbScroll, thumnailAreaBtn, thumnailBackBtn, thumnailTopText, toolbar, toolbarTitle);
    }
    // getResourceName turns the numeric ID into its package:type/entry form; for example, a
    // missing toolbar_title yields a message ending in id/toolbar_title.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null lets callers rely on a non-null result with every field
    // set.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
