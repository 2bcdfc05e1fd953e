/*
 * Binds the article screen layout to typed view references. Each `inflate` overload inflates
 * `R.layout.activity_article` and passes the root to `bind`. `bind` looks up every required child
 * by ID in a fixed order and stops at the first one it cannot find. If all are present, the
 * constructor stores the root, cast to `CoordinatorLayout`, together with each child. Callers then
 * reach views through these final fields, and reach the root through `getRoot`.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvimex.android.R;

/**
 * Holds one reference per required view, so callers never search by ID after `bind` has succeeded.
 */
public final class ActivityArticleBinding implements ViewBinding {
  /**
   * This is the same object that was passed to `bind`, cast from `View`, and it is what `getRoot`
   * returns.
   */
  @NonNull
  public final CoordinatorLayout rootLayout;

  @NonNull
  public final RelativeLayout articleBookmarkArea;

  @NonNull
  public final ScrollView articleScrollView;

  @NonNull
  public final LinearLayout articleShareArea;

  @NonNull
  public final ImageView articleSnsFacebook;

  @NonNull
  public final ImageView articleSnsKakao;

  @NonNull
  public final ImageView articleSnsTwitter;

  @NonNull
  public final ImageView articleSnsUrl;

  @NonNull
  public final LinearLayout articleTextsizeArea;

  @NonNull
  public final LinearLayout bookmarkGo;

  @NonNull
  public final TextView bookmarkSummary;

  @NonNull
  public final TextView bookmarkTitle;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RelativeLayout fixBottomAdArea;

  @NonNull
  public final CheckedTextView noSeeCheck;

  @NonNull
  public final SwipeRefreshLayout refresh;

  /**
   * The five text size buttons are looked up and stored separately, in index order from 0 to 4,
   * one for each ID.
   */
  @NonNull
  public final ImageButton textSizeBtn0;

  @NonNull
  public final ImageButton textSizeBtn1;

  @NonNull
  public final ImageButton textSizeBtn2;

  @NonNull
  public final ImageButton textSizeBtn3;

  @NonNull
  public final ImageButton textSizeBtn4;

  /**
   * Stores the references without any checks; only `bind` verifies that each view exists before
   * this constructor runs.
   */
  public ActivityArticleBinding(@NonNull CoordinatorLayout rootLayout,
      @NonNull RelativeLayout articleBookmarkArea, @NonNull ScrollView articleScrollView,
      @NonNull LinearLayout articleShareArea, @NonNull ImageView articleSnsFacebook,
      @NonNull ImageView articleSnsKakao, @NonNull ImageView articleSnsTwitter,
      @NonNull ImageView articleSnsUrl, @NonNull LinearLayout articleTextsizeArea,
      @NonNull LinearLayout bookmarkGo, @NonNull TextView bookmarkSummary,
      @NonNull TextView bookmarkTitle, @NonNull ImageView closeBtn,
      @NonNull LinearLayout container, @NonNull RelativeLayout fixBottomAdArea,
      @NonNull CheckedTextView noSeeCheck, @NonNull SwipeRefreshLayout refresh,
      @NonNull ImageButton textSizeBtn0, @NonNull ImageButton textSizeBtn1,
      @NonNull ImageButton textSizeBtn2, @NonNull ImageButton textSizeBtn3,
      @NonNull ImageButton textSizeBtn4) {
    this.rootLayout = rootLayout;
    this.articleBookmarkArea = articleBookmarkArea;
    this.articleScrollView = articleScrollView;
    this.articleShareArea = articleShareArea;
    this.articleSnsFacebook = articleSnsFacebook;
    this.articleSnsKakao = articleSnsKakao;
    this.articleSnsTwitter = articleSnsTwitter;
    this.articleSnsUrl = articleSnsUrl;
    this.articleTextsizeArea = articleTextsizeArea;
    this.bookmarkGo = bookmarkGo;
    this.bookmarkSummary = bookmarkSummary;
    this.bookmarkTitle = bookmarkTitle;
    this.closeBtn = closeBtn;
    this.container = container;
    this.fixBottomAdArea = fixBottomAdArea;
    this.noSeeCheck = noSeeCheck;
    this.refresh = refresh;
    this.textSizeBtn0 = textSizeBtn0;
    this.textSizeBtn1 = textSizeBtn1;
    this.textSizeBtn2 = textSizeBtn2;
    this.textSizeBtn3 = textSizeBtn3;
    this.textSizeBtn4 = textSizeBtn4;
  }

  /**
   * The return type is narrowed to `CoordinatorLayout`, so callers can use coordinator-specific
   * methods without a cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootLayout;
  }

  /**
   * Passes a null parent, so the inflater has no parent to build layout params from, and the
   * root's `layout_*` attributes are dropped.
   */
  @NonNull
  public static ActivityArticleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityArticleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so the parent only supplies layout params; the
    // attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_article, parent, false);
    if (attachToParent) {
      // When `attachToParent` is true, `parent` must be non-null, or this call throws a
      // `NullPointerException`.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityArticleBinding bind(@NonNull View rootView) {
    // Keeps the ID of the most recent lookup, so the error after the block can name exactly the
    // view that was missing.
    int id;
    // Every failed lookup breaks out of this labeled block, which skips the constructor call and
    // goes straight to the exception. For example, if `bookmark_go` is absent, the break leaves
    // `id` equal to `R.id.bookmark_go`, and the message names that entry.
    missingId: {
      id = R.id.article_bookmark_area;
      // `findChildViewById` searches the descendants of `rootView`, so nested views count as
      // found; it returns null when none matches.
      RelativeLayout articleBookmarkArea = ViewBindings.findChildViewById(rootView, id);
      if (articleBookmarkArea == null) {
        break missingId;
      }

      id = R.id.articleScrollView;
      ScrollView articleScrollView = ViewBindings.findChildViewById(rootView, id);
      if (articleScrollView == null) {
        break missingId;
      }

      id = R.id.article_share_area;
      LinearLayout articleShareArea = ViewBindings.findChildViewById(rootView, id);
      if (articleShareArea == null) {
        break missingId;
      }

      id = R.id.article_sns_facebook;
      ImageView articleSnsFacebook = ViewBindings.findChildViewById(rootView, id);
      if (articleSnsFacebook == null) {
        break missingId;
      }

      id = R.id.article_sns_kakao;
      ImageView articleSnsKakao = ViewBindings.findChildViewById(rootView, id);
      if (articleSnsKakao == null) {
        break missingId;
      }

      id = R.id.article_sns_twitter;
      ImageView articleSnsTwitter = ViewBindings.findChildViewById(rootView, id);
      if (articleSnsTwitter == null) {
        break missingId;
      }

      id = R.id.article_sns_url;
      ImageView articleSnsUrl = ViewBindings.findChildViewById(rootView, id);
      if (articleSnsUrl == null) {
        break missingId;
      }

      id = R.id.article_textsize_area;
      LinearLayout articleTextsizeArea = ViewBindings.findChildViewById(rootView, id);
      if (articleTextsizeArea == null) {
        break missingId;
      }

      id = R.id.bookmark_go;
      LinearLayout bookmarkGo = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkGo == null) {
        break missingId;
      }

      id = R.id.bookmark_summary;
      TextView bookmarkSummary = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkSummary == null) {
        break missingId;
      }

      id = R.id.bookmark_title;
      TextView bookmarkTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkTitle == null) {
        break missingId;
      }

      id = R.id.close_btn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.fix_bottom_ad_area;
      RelativeLayout fixBottomAdArea = ViewBindings.findChildViewById(rootView, id);
      if (fixBottomAdArea == null) {
        break missingId;
      }

      id = R.id.no_see_check;
      CheckedTextView noSeeCheck = ViewBindings.findChildViewById(rootView, id);
      if (noSeeCheck == null) {
        break missingId;
      }

      // The swipe-refresh view is required like every other view; a layout without it fails at
      // this step, even though all earlier views were found.
      id = R.id.refresh;
      SwipeRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.text_size_btn0;
      ImageButton textSizeBtn0 = ViewBindings.findChildViewById(rootView, id);
      if (textSizeBtn0 == null) {
        break missingId;
      }

      id = R.id.text_size_btn1;
      ImageButton textSizeBtn1 = ViewBindings.findChildViewById(rootView, id);
      if (textSizeBtn1 == null) {
        break missingId;
      }

      id = R.id.text_size_btn2;
      ImageButton textSizeBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (textSizeBtn2 == null) {
        break missingId;
      }

      id = R.id.text_size_btn3;
      ImageButton textSizeBtn3 = ViewBindings.findChildViewById(rootView, id);
      if (textSizeBtn3 == null) {
        break missingId;
      }

      // This is the last lookup, so reaching the return below means every required view was found.
      id = R.id.text_size_btn4;
      ImageButton textSizeBtn4 = ViewBindings.findChildViewById(rootView, id);
      if (textSizeBtn4 == null) {
        break missingId;
      }

      // The cast assumes the layout root is a `CoordinatorLayout`; any other root type throws a
      // `ClassCastException` here instead of the missing-view error.
      return new ActivityArticleBinding((CoordinatorLayout) rootView, articleBookmarkArea,
          articleScrollView, articleShareArea, articleSnsFacebook, articleSnsKakao,
          articleSnsTwitter, articleSnsUrl, articleTextsizeArea, bookmarkGo, bookmarkSummary,
          bookmarkTitle, closeBtn, container, fixBottomAdArea, noSeeCheck, refresh, textSizeBtn0,
          textSizeBtn1, textSizeBtn2, textSizeBtn3, textSizeBtn4);
    }
    // The numeric ID is turned into its full resource name, in the form package:type/entry, so the
    // message can be read without looking up the ID.
    String missingId = rootView.getResources().getResourceName(id);
    // Lookup failure is reported as a `NullPointerException` with the resource name, rather than
    // by returning a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
