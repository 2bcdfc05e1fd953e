/*
 * Binds the activity_gallery_full layout. inflate builds the tree and passes its root to bind.
 * bind looks up six required views in order: caption, its area, the close image, two counters and
 * the ViewPager. It returns them with the RelativeLayout root, or throws naming the first one
 * missing in that order.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.pelvimex.android.R;

public final class GalleryFullBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView caption;

  @NonNull
  public final RelativeLayout captionArea;

  @NonNull
  public final ImageView close;

  /**
   * currentNum and totalNum are separate TextViews. Nothing in this class links their text to
   * fullViewpager's position.
   */
  @NonNull
  public final TextView currentNum;

  @NonNull
  public final ViewPager fullViewpager;

  @NonNull
  public final TextView totalNum;

  public GalleryFullBinding(@NonNull RelativeLayout rootView, @NonNull TextView caption,
      @NonNull RelativeLayout captionArea, @NonNull ImageView close,
      @NonNull TextView currentNum, @NonNull ViewPager fullViewpager,
      @NonNull TextView totalNum) {
    this.rootView = rootView;
    this.caption = caption;
    this.captionArea = captionArea;
    this.close = close;
    this.currentNum = currentNum;
    this.fullViewpager = fullViewpager;
    this.totalNum = totalNum;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryFullBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleryFullBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that bind receives the layout root rather than the parent.
    View root = inflater.inflate(R.layout.activity_gallery_full, parent, false);
    // addView is called on parent without a null check, so attaching needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryFullBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The checks run in the order caption, captionArea, close, current_num, full_viewpager,
      // total_num. With only close and total_num absent, for example, the message names close.
      id = R.id.caption;
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.captionArea;
      RelativeLayout captionArea = ViewBindings.findChildViewById(rootView, id);
      if (captionArea == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.current_num;
      TextView currentNum = ViewBindings.findChildViewById(rootView, id);
      if (currentNum == null) {
        break missingId;
      }

      id = R.id.full_viewpager;
      ViewPager fullViewpager = ViewBindings.findChildViewById(rootView, id);
      if (fullViewpager == null) {
        break missingId;
      }

      id = R.id.total_num;
      TextView totalNum = ViewBindings.findChildViewById(rootView, id);
      if (totalNum == null) {
        break missingId;
      }

      // The root is cast only after all six lookups succeed, so a root of the wrong type shows up
      // as a ClassCastException, not as a missing-view error.
      return new GalleryFullBinding((RelativeLayout) rootView, caption, captionArea, close,
          currentNum, fullViewpager, totalNum);
    }
    // Reached only through a break. id holds the first required view found missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
