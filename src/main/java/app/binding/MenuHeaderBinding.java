/*
 * Binds the menu_header layout to seven typed child views plus its LinearLayout root. Inflation
 * goes through bind, which looks up each child in a fixed order and builds the instance only after
 * all of them are found. The first missing view ends the search and is reported by its resource
 * name. The fields are public and final, so callers reach the views directly and the references
 * stay fixed for the life of the binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvimex.android.R;

public final class MenuHeaderBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView menuClose;

  @NonNull
  public final ImageView menuLogin;

  @NonNull
  public final LinearLayout menuMypageArea;

  @NonNull
  public final LinearLayout menuSettingArea;

  @NonNull
  public final LinearLayout menuUserArea;

  @NonNull
  public final ImageView topLoginArrow;

  @NonNull
  public final TextView topLoginStatus;

  public MenuHeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageView menuClose,
      @NonNull ImageView menuLogin, @NonNull LinearLayout menuMypageArea,
      @NonNull LinearLayout menuSettingArea, @NonNull LinearLayout menuUserArea,
      @NonNull ImageView topLoginArrow, @NonNull TextView topLoginStatus) {
    this.rootView = rootView;
    this.menuClose = menuClose;
    this.menuLogin = menuLogin;
    this.menuMypageArea = menuMypageArea;
    this.menuSettingArea = menuSettingArea;
    this.menuUserArea = menuUserArea;
    this.topLoginArrow = topLoginArrow;
    this.topLoginStatus = topLoginStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without being attached so it can be added to parent explicitly; a null
    // parent with attachToParent true therefore throws at addView.
    View root = inflater.inflate(R.layout.menu_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuHeaderBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be named in the error.
    int id;
    // Each break out of this labeled block skips the return and lands on the throw below, with id
    // still naming the lookup that failed. For example, if menu_close is found but menu_login is
    // not, the message names menu_login and the last five ids are never searched.
    missingId: {
      id = R.id.menu_close;
      ImageView menuClose = ViewBindings.findChildViewById(rootView, id);
      if (menuClose == null) {
        break missingId;
      }

      id = R.id.menu_login;
      ImageView menuLogin = ViewBindings.findChildViewById(rootView, id);
      if (menuLogin == null) {
        break missingId;
      }

      id = R.id.menu_mypage_area;
      LinearLayout menuMypageArea = ViewBindings.findChildViewById(rootView, id);
      if (menuMypageArea == null) {
        break missingId;
      }

      id = R.id.menu_setting_area;
      LinearLayout menuSettingArea = ViewBindings.findChildViewById(rootView, id);
      if (menuSettingArea == null) {
        break missingId;
      }

      id = R.id.menu_user_area;
      LinearLayout menuUserArea = ViewBindings.findChildViewById(rootView, id);
      if (menuUserArea == null) {
        break missingId;
      }

      id = R.id.top_login_arrow;
      ImageView topLoginArrow = ViewBindings.findChildViewById(rootView, id);
      if (topLoginArrow == null) {
        break missingId;
      }

      id = R.id.top_login_status;
      TextView topLoginStatus = ViewBindings.findChildViewById(rootView, id);
      if (topLoginStatus == null) {
        break missingId;
      }

      // This line is reached only when all seven lookups succeeded; the cast throws
      // ClassCastException if the given root is not a LinearLayout.
      return new MenuHeaderBinding((LinearLayout) rootView, menuClose, menuLogin, menuMypageArea,
          menuSettingArea, menuUserArea, topLoginArrow, topLoginStatus);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
