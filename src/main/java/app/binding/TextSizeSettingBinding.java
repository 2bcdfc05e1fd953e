/*
 * Connects the text size settings layout to typed views: five size buttons, a preview text, a
 * reset area and a detail text, all under a ScrollView root. The inflate methods create the layout
 * and pass its root to bind. bind resolves the eight children in field order and stops at the
 * first missing one. In that case it throws a NullPointerException naming that ID; otherwise the
 * binding holds final references for callers to use.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvimex.android.R;

/** View binding for the text size setting layout */
public final class TextSizeSettingBinding implements ViewBinding {

  @NonNull public final ScrollView rootView;

  /**
   * First of five buttons numbered 0 to 4, each bound from its own text_size_btn ID; the binding
   * does not link them to one another.
   */
  @NonNull public final ImageButton textSizeBtn0;

  @NonNull public final ImageButton textSizeBtn1;

  @NonNull public final ImageButton textSizeBtn2;

  @NonNull public final ImageButton textSizeBtn3;

  @NonNull public final ImageButton textSizeBtn4;

  @NonNull public final TextView textSizePreview;

  @NonNull public final RelativeLayout textSizeResetArea;

  @NonNull public final TextView textsizeDetail;

  /**
   * Takes the references as they are; only bind guarantees that each one was found.
   */
  public TextSizeSettingBinding(
      @NonNull ScrollView rootView,
      @NonNull ImageButton textSizeBtn0,
      @NonNull ImageButton textSizeBtn1,
      @NonNull ImageButton textSizeBtn2,
      @NonNull ImageButton textSizeBtn3,
      @NonNull ImageButton textSizeBtn4,
      @NonNull TextView textSizePreview,
      @NonNull RelativeLayout textSizeResetArea,
      @NonNull TextView textsizeDetail) {
    this.rootView = rootView;
    this.textSizeBtn0 = textSizeBtn0;
    this.textSizeBtn1 = textSizeBtn1;
    this.textSizeBtn2 = textSizeBtn2;
    this.textSizeBtn3 = textSizeBtn3;
    this.textSizeBtn4 = textSizeBtn4;
    this.textSizePreview = textSizePreview;
    this.textSizeResetArea = textSizeResetArea;
    this.textsizeDetail = textsizeDetail;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TextSizeSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the result is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextSizeSettingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so that the layout's own root comes back for bind; when
    // attachToParent is true, addView attaches it afterwards.
    View root = inflater.inflate(R.layout.setting_textsize, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextSizeSettingBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: any failed lookup jumps past the constructor call to the error path.
    missingId:
    {
      // id is updated before each lookup so that it always names the view that was searched last.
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

      id = R.id.text_size_btn4;
      ImageButton textSizeBtn4 = ViewBindings.findChildViewById(rootView, id);
      if (textSizeBtn4 == null) {
        break missingId;
      }

      id = R.id.text_size_preview;
      TextView textSizePreview = ViewBindings.findChildViewById(rootView, id);
      if (textSizePreview == null) {
        break missingId;
      }

      id = R.id.text_size_reset_area;
      RelativeLayout textSizeResetArea = ViewBindings.findChildViewById(rootView, id);
      if (textSizeResetArea == null) {
        break missingId;
      }

      id = R.id.textsize_detail;
      TextView textsizeDetail = ViewBindings.findChildViewById(rootView, id);
      if (textsizeDetail == null) {
        break missingId;
      }

      // The root must be a ScrollView; any other root type fails this cast with a
      // ClassCastException.
      return new TextSizeSettingBinding(
          (ScrollView) rootView,
          textSizeBtn0,
          textSizeBtn1,
          textSizeBtn2,
          textSizeBtn3,
          textSizeBtn4,
          textSizePreview,
          textSizeResetArea,
          textsizeDetail);
    }
    // Reached only by a break. For example, if the five buttons are found but text_size_preview is
    // not, id is R.id.text_size_preview. The message ends with that ID's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
