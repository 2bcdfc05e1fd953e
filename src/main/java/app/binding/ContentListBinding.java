/*
 * Wraps the content_list layout, whose RelativeLayout root holds a RecyclerView and a
 * SwipeRefreshLayout, each looked up by id. inflate builds the views and delegates to bind. bind
 * checks main_list before sectionRefresh and throws a NullPointerException naming the first id not
 * found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvimex.android.R;

public final class ContentListBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final RecyclerView mainList;

  @NonNull
  public final SwipeRefreshLayout sectionRefresh;

  public ContentListBinding(@NonNull RelativeLayout rootView, @NonNull RecyclerView mainList,
      @NonNull SwipeRefreshLayout sectionRefresh) {
    this.rootView = rootView;
    this.mainList = mainList;
    this.sectionRefresh = sectionRefresh;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent here only supplies layout parameters; the root is attached by addView below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.content_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.main_list;
      RecyclerView mainList = ViewBindings.findChildViewById(rootView, id);
      if (mainList == null) {
        break missingId;
      }

      id = R.id.sectionRefresh;
      SwipeRefreshLayout sectionRefresh = ViewBindings.findChildViewById(rootView, id);
      if (sectionRefresh == null) {
        break missingId;
      }

      return new ContentListBinding((RelativeLayout) rootView, mainList, sectionRefresh);
    }
    // getResourceName turns the failing id into its package:id/name form for the message; e.g. if
    // main_list is found but sectionRefresh is not, the message ends in id/sectionRefresh.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
