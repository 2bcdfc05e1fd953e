/*
 * Connects the bookmark tab layout to typed view references: the inflate methods create the
 * layout's view tree and pass its root to bind. bind looks up 18 required child views by ID,
 * stopping at the first one that is absent, and then builds the binding. If a lookup fails, bind
 * throws a NullPointerException that names the missing ID. Once built, the binding only holds
 * final references to views that already exist, and callers reach the whole tree through getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.pelvimex.android.R;

/** View binding for the bookmark tab layout */
public final class BookmarkTabBinding implements ViewBinding {

  /**
   * Top-level view of the layout and the value getRoot returns; every other field is looked up
   * beneath it by bind.
   */
  @NonNull public final ScrollView rootView;

  @NonNull public final FrameLayout bookmarkList;

  @NonNull public final RelativeLayout bookmarkLogin;

  @NonNull public final ImageView bookmarkLoginImg;

  @NonNull public final RelativeLayout bookmarkSync;

  @NonNull public final ImageView bookmarkSyncImg;

  @NonNull public final TextView bookmarkText00;

  @NonNull public final TextView bookmarkText01;

  @NonNull public final TextView bookmarkText02;

  @NonNull public final TextView bookmarkText03;

  /**
   * Animation view from the Lottie library, bound from the dot_loading ID like the plain widgets.
   */
  @NonNull public final LottieAnimationView dotLoading;

  @NonNull public final RelativeLayout loadingArea;

  @NonNull public final TextView loginBtn;

  @NonNull public final TextView loginSyncBtn;

  @NonNull public final LinearLayout syncComplete;

  @NonNull public final ImageView syncCompleteImg;

  @NonNull public final TextView syncCompleteText;

  @NonNull public final TextView syncText;

  @NonNull public final TextView tempText;

  /**
   * Stores the references as given, without checking them; bind does the null checks before it
   * calls this.
   */
  public BookmarkTabBinding(
      @NonNull ScrollView rootView,
      @NonNull FrameLayout bookmarkList,
      @NonNull RelativeLayout bookmarkLogin,
      @NonNull ImageView bookmarkLoginImg,
      @NonNull RelativeLayout bookmarkSync,
      @NonNull ImageView bookmarkSyncImg,
      @NonNull TextView bookmarkText00,
      @NonNull TextView bookmarkText01,
      @NonNull TextView bookmarkText02,
      @NonNull TextView bookmarkText03,
      @NonNull LottieAnimationView dotLoading,
      @NonNull RelativeLayout loadingArea,
      @NonNull TextView loginBtn,
      @NonNull TextView loginSyncBtn,
      @NonNull LinearLayout syncComplete,
      @NonNull ImageView syncCompleteImg,
      @NonNull TextView syncCompleteText,
      @NonNull TextView syncText,
      @NonNull TextView tempText) {
    this.rootView = rootView;
    this.bookmarkList = bookmarkList;
    this.bookmarkLogin = bookmarkLogin;
    this.bookmarkLoginImg = bookmarkLoginImg;
    this.bookmarkSync = bookmarkSync;
    this.bookmarkSyncImg = bookmarkSyncImg;
    this.bookmarkText00 = bookmarkText00;
    this.bookmarkText01 = bookmarkText01;
    this.bookmarkText02 = bookmarkText02;
    this.bookmarkText03 = bookmarkText03;
    this.dotLoading = dotLoading;
    this.loadingArea = loadingArea;
    this.loginBtn = loginBtn;
    this.loginSyncBtn = loginSyncBtn;
    this.syncComplete = syncComplete;
    this.syncCompleteImg = syncCompleteImg;
    this.syncCompleteText = syncCompleteText;
    this.syncText = syncText;
    this.tempText = tempText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Convenience overload for a view that is not yet added to any parent.
   */
  @NonNull
  public static BookmarkTabBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the inflated root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookmarkTabBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that inflate returns the layout's own root, which bind
    // needs. If inflate attached the view itself, it would return the parent instead, and bind
    // would search the wrong tree.
    View root = inflater.inflate(R.layout.tab_bookmark, parent, false);
    if (attachToParent) {
      // Adding the view by hand after inflation gives the same attached result while keeping root
      // in hand for bind.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookmarkTabBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup, so that after a break it names the view that was not
    // found.
    int id;
    // Labeled block: each failed lookup breaks out to the error path below and skips the
    // constructor call.
    missingId:
    {
      // Lookups run in the field order below, and each one searches the views under rootView. The
      // first missing ID ends the search, so later IDs are not checked.
      id = R.id.bookmark_list;
      FrameLayout bookmarkList = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkList == null) {
        break missingId;
      }

      id = R.id.bookmark_login;
      RelativeLayout bookmarkLogin = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkLogin == null) {
        break missingId;
      }

      id = R.id.bookmark_login_img;
      ImageView bookmarkLoginImg = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkLoginImg == null) {
        break missingId;
      }

      id = R.id.bookmark_sync;
      RelativeLayout bookmarkSync = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkSync == null) {
        break missingId;
      }

      id = R.id.bookmark_sync_img;
      ImageView bookmarkSyncImg = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkSyncImg == null) {
        break missingId;
      }

      id = R.id.bookmark_text_00;
      TextView bookmarkText00 = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkText00 == null) {
        break missingId;
      }

      id = R.id.bookmark_text_01;
      TextView bookmarkText01 = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkText01 == null) {
        break missingId;
      }

      id = R.id.bookmark_text_02;
      TextView bookmarkText02 = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkText02 == null) {
        break missingId;
      }

      id = R.id.bookmark_text_03;
      TextView bookmarkText03 = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkText03 == null) {
        break missingId;
      }

      id = R.id.dot_loading;
      LottieAnimationView dotLoading = ViewBindings.findChildViewById(rootView, id);
      if (dotLoading == null) {
        break missingId;
      }

      id = R.id.loading_area;
      RelativeLayout loadingArea = ViewBindings.findChildViewById(rootView, id);
      if (loadingArea == null) {
        break missingId;
      }

      id = R.id.login_btn;
      TextView loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.login_sync_btn;
      TextView loginSyncBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginSyncBtn == null) {
        break missingId;
      }

      id = R.id.sync_complete;
      LinearLayout syncComplete = ViewBindings.findChildViewById(rootView, id);
      if (syncComplete == null) {
        break missingId;
      }

      id = R.id.sync_complete_img;
      ImageView syncCompleteImg = ViewBindings.findChildViewById(rootView, id);
      if (syncCompleteImg == null) {
        break missingId;
      }

      id = R.id.sync_complete_text;
      TextView syncCompleteText = ViewBindings.findChildViewById(rootView, id);
      if (syncCompleteText == null) {
        break missingId;
      }

      id = R.id.sync_text;
      TextView syncText = ViewBindings.findChildViewById(rootView, id);
      if (syncText == null) {
        break missingId;
      }

      id = R.id.temp_text;
      TextView tempText = ViewBindings.findChildViewById(rootView, id);
      if (tempText == null) {
        break missingId;
      }

      // The cast needs the inflated root to be a ScrollView; any other root type raises a
      // ClassCastException here.
      return new BookmarkTabBinding(
          (ScrollView) rootView,
          bookmarkList,
          bookmarkLogin,
          bookmarkLoginImg,
          bookmarkSync,
          bookmarkSyncImg,
          bookmarkText00,
          bookmarkText01,
          bookmarkText02,
          bookmarkText03,
          dotLoading,
          loadingArea,
          loginBtn,
          loginSyncBtn,
          syncComplete,
          syncCompleteImg,
          syncCompleteText,
          syncText,
          tempText);
    }
    // Reached only through a break. For example, if bookmark_list is found but bookmark_login is
    // not, id still holds R.id.bookmark_login. The message then ends with that ID's full resource
    // name, in package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
