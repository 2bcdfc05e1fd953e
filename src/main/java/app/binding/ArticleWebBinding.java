/*
 * Holds typed references to the views of the activity_article_web layout, so callers skip repeated
 * id lookups. inflate builds the view tree from that layout and hands its root to bind. bind looks
 * up seventeen required child views in a fixed order. It either returns a binding holding all of
 * them or throws, naming the first id it could not find. Every field is final and is set once in
 * the constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvimex.android.R;

public final class ArticleWebBinding implements ViewBinding {
  /**
   * Root of the inflated tree. bind casts the view it receives to CoordinatorLayout, so the
   * layout's top element must be one, or bind fails with a ClassCastException.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final RelativeLayout articleBookmarkArea;

  @NonNull
  public final LinearLayout articleShareArea;

  /**
   * The four share-area image views are looked up one after another, articleSnsUrl last. If
   * several of them are absent, the error names the one that comes first in that order.
   */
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
  public final FrameLayout fragmentContainer;

  @NonNull
  public final CheckedTextView noSeeCheck;

  /**
   * The four text size buttons are looked up last, from 1 to 4. If both button 2 and button 4 are
   * absent, for example, the error names text_size_btn2.
   */
  @NonNull
  public final ImageButton textSizeBtn1;

  @NonNull
  public final ImageButton textSizeBtn2;

  @NonNull
  public final ImageButton textSizeBtn3;

  @NonNull
  public final ImageButton textSizeBtn4;

  public ArticleWebBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RelativeLayout articleBookmarkArea, @NonNull LinearLayout articleShareArea,
      @NonNull ImageView articleSnsFacebook, @NonNull ImageView articleSnsKakao,
      @NonNull ImageView articleSnsTwitter, @NonNull ImageView articleSnsUrl,
      @NonNull LinearLayout articleTextsizeArea, @NonNull LinearLayout bookmarkGo,
      @NonNull TextView bookmarkSummary, @NonNull TextView bookmarkTitle,
      @NonNull ImageView closeBtn, @NonNull FrameLayout fragmentContainer,
      @NonNull CheckedTextView noSeeCheck, @NonNull ImageButton textSizeBtn1,
      @NonNull ImageButton textSizeBtn2, @NonNull ImageButton textSizeBtn3,
      @NonNull ImageButton textSizeBtn4) {
    this.rootView = rootView;
    this.articleBookmarkArea = articleBookmarkArea;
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
    this.fragmentContainer = fragmentContainer;
    this.noSeeCheck = noSeeCheck;
    this.textSizeBtn1 = textSizeBtn1;
    this.textSizeBtn2 = textSizeBtn2;
    this.textSizeBtn3 = textSizeBtn3;
    this.textSizeBtn4 = textSizeBtn4;
  }

  /**
   * Satisfies ViewBinding with the narrower CoordinatorLayout return type, so callers need no cast
   * to use the root.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attaching. Without a parent, LayoutInflater does
   * not resolve the root's XML layout params against any container.
   */
  @NonNull
  public static ArticleWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, because addView is called on it directly.
   */
  @NonNull
  public static ArticleWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, because LayoutInflater returns the parent, not the new root, when
    // it attaches. Passing parent still lets it build the root's layout params for that parent
    // type.
    View root = inflater.inflate(R.layout.activity_article_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Passes the new layout root itself to bind, never the parent, so bind's lookups start from
    // the right view.
    return bind(root);
  }

  @NonNull
  public static ArticleWebBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The labeled block lets each failed lookup jump straight to the error path with id still
    // holding the failing resource id. Only reaching the return statement skips that path.
    missingId: {
      // The lookups run in a fixed order. If both bookmark_go and close_btn are absent, for
      // example, id stops at bookmark_go and that name is the one reported.
      id = R.id.article_bookmark_area;
      RelativeLayout articleBookmarkArea = ViewBindings.findChildViewById(rootView, id);
      if (articleBookmarkArea == null) {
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

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.no_see_check;
      CheckedTextView noSeeCheck = ViewBindings.findChildViewById(rootView, id);
      if (noSeeCheck == null) {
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

      id = R.id.text_size_btn4;
      ImageButton textSizeBtn4 = ViewBindings.findChildViewById(rootView, id);
      if (textSizeBtn4 == null) {
        break missingId;
      }

      // The cast happens only after all seventeen lookups succeed. A root of the wrong type
      // therefore shows up as a ClassCastException, not as a missing-view error.
      return new ArticleWebBinding((CoordinatorLayout) rootView, articleBookmarkArea,
          articleShareArea, articleSnsFacebook, articleSnsKakao, articleSnsTwitter, articleSnsUrl,
          articleTextsizeArea, bookmarkGo, bookmarkSummary, bookmarkTitle, closeBtn,
          fragmentContainer, noSeeCheck, textSizeBtn1, textSizeBtn2, textSizeBtn3, textSizeBtn4);
    }
    // getResourceName turns the int id into its full package:type/entry name so the message is
    // readable. It throws Resources.NotFoundException if the resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, so bind always ends here when a required view is missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
