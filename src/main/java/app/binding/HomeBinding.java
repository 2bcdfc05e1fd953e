/*
 * Binds the activity_home layout, whose root DrawerLayout also serves as drawerLayout. bind finds
 * two sub-layouts by id and wraps each one in its own binding, through MenuBodyBinding.bind and
 * MenuHeaderBinding.bind. It then finds the navigation ScrollView and its LinearLayout. One call
 * therefore gives typed access to the drawer and both menus.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvimex.android.R;

public final class HomeBinding implements ViewBinding {
  @NonNull
  public final DrawerLayout rootView;

  /**
   * This is the same object as rootView, because bind passes the one cast root for both fields.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * A nested binding rather than a View. The views inside menu_body are reached through that
   * binding's own fields.
   */
  @NonNull
  public final MenuBodyBinding menuBody;

  @NonNull
  public final MenuHeaderBinding menuHeader;

  @NonNull
  public final ScrollView navView;

  @NonNull
  public final LinearLayout navViewLayout;

  public HomeBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull MenuBodyBinding menuBody, @NonNull MenuHeaderBinding menuHeader,
      @NonNull ScrollView navView, @NonNull LinearLayout navViewLayout) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.menuBody = menuBody;
    this.menuHeader = menuHeader;
    this.navView = navView;
    this.navViewLayout = navViewLayout;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // This cast comes before any lookup, so a root that is not a DrawerLayout fails with a
      // ClassCastException before any missing-view check.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.menu_body;
      // Looked up as a plain View, because only the nested binding's bind needs to know its
      // concrete type.
      View menuBody = ViewBindings.findChildViewById(rootView, id);
      if (menuBody == null) {
        break missingId;
      }
      // This call is not caught here, so any exception it throws leaves this method directly,
      // without passing through the missing-id path below.
      MenuBodyBinding binding_menuBody = MenuBodyBinding.bind(menuBody);

      id = R.id.menu_header;
      View menuHeader = ViewBindings.findChildViewById(rootView, id);
      if (menuHeader == null) {
        break missingId;
      }
      // The header is bound only after the body has bound successfully, so a failure inside the
      // body stops bind before the header is examined.
      MenuHeaderBinding binding_menuHeader = MenuHeaderBinding.bind(menuHeader);

      id = R.id.nav_view;
      ScrollView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.nav_view_layout;
      LinearLayout navViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (navViewLayout == null) {
        break missingId;
      }

      return new HomeBinding((DrawerLayout) rootView, drawerLayout, binding_menuBody,
          binding_menuHeader, navView, navViewLayout);
    }
    // Reached only through a break from one of the four lookups, with id naming the view that was
    // not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
