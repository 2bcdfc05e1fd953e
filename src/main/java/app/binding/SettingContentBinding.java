/*
 * Binds the content_setting layout, whose root is a ConstraintLayout, to thirty-five typed child
 * views: switches, arrow images, text labels, area containers and plain View entries. Callers get
 * an instance from either inflate overload or from bind directly, and every path ends in bind.
 * bind looks up each child by id in the order the fields are declared and calls the constructor
 * only after every lookup returns non-null. A single missing view stops the process with an
 * exception naming its id, so bind never creates an instance with a null field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvimex.android.R;

/**
 * Every view field is public and final and is assigned once in the constructor; an instance holds
 * the root, so the whole view tree stays reachable while the binding is referenced.
 */
public final class SettingContentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout breakingnewsArea;

  @NonNull
  public final SwitchCompat breakingnewsSwitch;

  @NonNull
  public final ConstraintLayout callArea;

  @NonNull
  public final ConstraintLayout darkmodeContainer;

  @NonNull
  public final View darkmodeLine;

  @NonNull
  public final SwitchCompat darkmodeSwitch;

  @NonNull
  public final ConstraintLayout emailArea;

  @NonNull
  public final ConstraintLayout homeTextsizeArea;

  @NonNull
  public final ImageView ivPrivacyArrow;

  @NonNull
  public final ImageView ivTermsArrow;

  @NonNull
  public final ImageView ivTextArrow;

  @NonNull
  public final TextView notiBreakingnewsDetail;

  @NonNull
  public final TextView notiBreakingnewsText;

  @NonNull
  public final ConstraintLayout pdfDeleteDataArea;

  @NonNull
  public final TextView pdfDeleteDataDetail;

  @NonNull
  public final View pdfDeleteDataLine;

  @NonNull
  public final TextView pdfDeleteDataText;

  @NonNull
  public final ConstraintLayout privacyArea;

  @NonNull
  public final View settingLine0;

  @NonNull
  public final View settingLine1;

  @NonNull
  public final View settingLine4;

  @NonNull
  public final View settingLine5;

  @NonNull
  public final ConstraintLayout termsArea;

  @NonNull
  public final TextView tvCallInfo;

  @NonNull
  public final TextView tvCallTitle;

  @NonNull
  public final TextView tvCsTitle;

  @NonNull
  public final TextView tvDarkModeSetting;

  @NonNull
  public final TextView tvEmailInfo;

  @NonNull
  public final TextView tvEmailTitle;

  @NonNull
  public final TextView tvPersonalSettingTitle;

  @NonNull
  public final TextView tvPrivacyTitle;

  @NonNull
  public final TextView tvTermsTitle;

  @NonNull
  public final TextView tvTextSetting;

  @NonNull
  public final TextView tvVersionTitle;

  @NonNull
  public final TextView versionText;

  public SettingContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout breakingnewsArea, @NonNull SwitchCompat breakingnewsSwitch,
      @NonNull ConstraintLayout callArea, @NonNull ConstraintLayout darkmodeContainer,
      @NonNull View darkmodeLine, @NonNull SwitchCompat darkmodeSwitch,
      @NonNull ConstraintLayout emailArea, @NonNull ConstraintLayout homeTextsizeArea,
      @NonNull ImageView ivPrivacyArrow, @NonNull ImageView ivTermsArrow,
      @NonNull ImageView ivTextArrow, @NonNull TextView notiBreakingnewsDetail,
      @NonNull TextView notiBreakingnewsText, @NonNull ConstraintLayout pdfDeleteDataArea,
      @NonNull TextView pdfDeleteDataDetail, @NonNull View pdfDeleteDataLine,
      @NonNull TextView pdfDeleteDataText, @NonNull ConstraintLayout privacyArea,
      @NonNull View settingLine0, @NonNull View settingLine1, @NonNull View settingLine4,
      @NonNull View settingLine5, @NonNull ConstraintLayout termsArea,
      @NonNull TextView tvCallInfo, @NonNull TextView tvCallTitle, @NonNull TextView tvCsTitle,
      @NonNull TextView tvDarkModeSetting, @NonNull TextView tvEmailInfo,
      @NonNull TextView tvEmailTitle, @NonNull TextView tvPersonalSettingTitle,
      @NonNull TextView tvPrivacyTitle, @NonNull TextView tvTermsTitle,
      @NonNull TextView tvTextSetting, @NonNull TextView tvVersionTitle,
      @NonNull TextView versionText) {
    this.rootView = rootView;
    this.breakingnewsArea = breakingnewsArea;
    this.breakingnewsSwitch = breakingnewsSwitch;
    this.callArea = callArea;
    this.darkmodeContainer = darkmodeContainer;
    this.darkmodeLine = darkmodeLine;
    this.darkmodeSwitch = darkmodeSwitch;
    this.emailArea = emailArea;
    this.homeTextsizeArea = homeTextsizeArea;
    this.ivPrivacyArrow = ivPrivacyArrow;
    this.ivTermsArrow = ivTermsArrow;
    this.ivTextArrow = ivTextArrow;
    this.notiBreakingnewsDetail = notiBreakingnewsDetail;
    this.notiBreakingnewsText = notiBreakingnewsText;
    this.pdfDeleteDataArea = pdfDeleteDataArea;
    this.pdfDeleteDataDetail = pdfDeleteDataDetail;
    this.pdfDeleteDataLine = pdfDeleteDataLine;
    this.pdfDeleteDataText = pdfDeleteDataText;
    this.privacyArea = privacyArea;
    this.settingLine0 = settingLine0;
    this.settingLine1 = settingLine1;
    this.settingLine4 = settingLine4;
    this.settingLine5 = settingLine5;
    this.termsArea = termsArea;
    this.tvCallInfo = tvCallInfo;
    this.tvCallTitle = tvCallTitle;
    this.tvCsTitle = tvCsTitle;
    this.tvDarkModeSetting = tvDarkModeSetting;
    this.tvEmailInfo = tvEmailInfo;
    this.tvEmailTitle = tvEmailTitle;
    this.tvPersonalSettingTitle = tvPersonalSettingTitle;
    this.tvPrivacyTitle = tvPrivacyTitle;
    this.tvTermsTitle = tvTermsTitle;
    this.tvTextSetting = tvTextSetting;
    this.tvVersionTitle = tvVersionTitle;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout that bind received, with a narrower type than the View
    // declared by ViewBinding.
    return rootView;
  }

  /**
   * With no parent, the inflater has no container to build layout params from, so the root's
   * layout attributes from the XML are not applied and the root is left detached.
   */
  @NonNull
  public static SettingContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a non-null parent, the inflater builds the root's layout params from it even though
    // attaching waits for the addView call below. Passing attachToParent true with a null parent
    // fails there.
    View root = inflater.inflate(R.layout.content_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups search the views below rootView, so every required id must belong to one of its
   * descendants, and the root itself must be a ConstraintLayout for the final cast.
   */
  @NonNull
  public static SettingContentBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be named in the error.
    int id;
    // Suppose the first six lookups succeed and email_area is missing. When the break fires, id
    // still holds R.id.email_area, control skips the return, and the message names email_area; the
    // twenty-eight lookups after it never run.
    missingId: {
      id = R.id.breakingnews_림area;
      ConstraintLayout breakingnewsArea = ViewBindings.findChildViewById(rootView, id);
      if (breakingnewsArea == null) {
        break missingId;
      }

      // The generic lookup casts to SwitchCompat at this assignment. A view of another class under
      // this id throws ClassCastException before the null check is reached, instead of producing
      // the missing-view message.
      id = R.id.breakingnews_switch;
      SwitchCompat breakingnewsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (breakingnewsSwitch == null) {
        break missingId;
      }

      id = R.id.call_area;
      ConstraintLayout callArea = ViewBindings.findChildViewById(rootView, id);
      if (callArea == null) {
        break missingId;
      }

      id = R.id.darkmode_container;
      ConstraintLayout darkmodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (darkmodeContainer == null) {
        break missingId;
      }

      // The target type here is plain View, so any view class under this id is accepted and only
      // its presence is checked; the pdf and setting line entries below work the same way.
      id = R.id.darkmode_line;
      View darkmodeLine = ViewBindings.findChildViewById(rootView, id);
      if (darkmodeLine == null) {
        break missingId;
      }

      id = R.id.darkmode_switch;
      SwitchCompat darkmodeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (darkmodeSwitch == null) {
        break missingId;
      }

      id = R.id.email_area;
      ConstraintLayout emailArea = ViewBindings.findChildViewById(rootView, id);
      if (emailArea == null) {
        break missingId;
      }

      id = R.id.home_textsize_area;
      ConstraintLayout homeTextsizeArea = ViewBindings.findChildViewById(rootView, id);
      if (homeTextsizeArea == null) {
        break missingId;
      }

      id = R.id.iv_privacy_arrow;
      ImageView ivPrivacyArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivPrivacyArrow == null) {
        break missingId;
      }

      id = R.id.iv_terms_arrow;
      ImageView ivTermsArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivTermsArrow == null) {
        break missingId;
      }

      id = R.id.iv_text_arrow;
      ImageView ivTextArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivTextArrow == null) {
        break missingId;
      }

      id = R.id.noti_breakingnews_detail;
      TextView notiBreakingnewsDetail = ViewBindings.findChildViewById(rootView, id);
      if (notiBreakingnewsDetail == null) {
        break missingId;
      }

      id = R.id.noti_breakingnews_text;
      TextView notiBreakingnewsText = ViewBindings.findChildViewById(rootView, id);
      if (notiBreakingnewsText == null) {
        break missingId;
      }

      // All four pdf_delete_data lookups (area, detail, line, text) are required like the rest.
      // This layout has no optional view, so removing any of these ids from the XML makes every
      // bind call fail.
      id = R.id.pdf_delete_data_area;
      ConstraintLayout pdfDeleteDataArea = ViewBindings.findChildViewById(rootView, id);
      if (pdfDeleteDataArea == null) {
        break missingId;
      }

      id = R.id.pdf_delete_data_detail;
      TextView pdfDeleteDataDetail = ViewBindings.findChildViewById(rootView, id);
      if (pdfDeleteDataDetail == null) {
        break missingId;
      }

      id = R.id.pdf_delete_data_line;
      View pdfDeleteDataLine = ViewBindings.findChildViewById(rootView, id);
      if (pdfDeleteDataLine == null) {
        break missingId;
      }

      id = R.id.pdf_delete_data_text;
      TextView pdfDeleteDataText = ViewBindings.findChildViewById(rootView, id);
      if (pdfDeleteDataText == null) {
        break missingId;
      }

      id = R.id.privacy_area;
      ConstraintLayout privacyArea = ViewBindings.findChildViewById(rootView, id);
      if (privacyArea == null) {
        break missingId;
      }

      // Each setting_line id is required in the same way as the content views, so a layout variant
      // that lacks one of them cannot be bound.
      id = R.id.setting_line_0;
      View settingLine0 = ViewBindings.findChildViewById(rootView, id);
      if (settingLine0 == null) {
        break missingId;
      }

      id = R.id.setting_line_1;
      View settingLine1 = ViewBindings.findChildViewById(rootView, id);
      if (settingLine1 == null) {
        break missingId;
      }

      id = R.id.setting_line_4;
      View settingLine4 = ViewBindings.findChildViewById(rootView, id);
      if (settingLine4 == null) {
        break missingId;
      }

      id = R.id.setting_line_5;
      View settingLine5 = ViewBindings.findChildViewById(rootView, id);
      if (settingLine5 == null) {
        break missingId;
      }

      id = R.id.terms_area;
      ConstraintLayout termsArea = ViewBindings.findChildViewById(rootView, id);
      if (termsArea == null) {
        break missingId;
      }

      id = R.id.tv_call_info;
      TextView tvCallInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvCallInfo == null) {
        break missingId;
      }

      id = R.id.tv_call_title;
      TextView tvCallTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCallTitle == null) {
        break missingId;
      }

      id = R.id.tv_cs_title;
      TextView tvCsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCsTitle == null) {
        break missingId;
      }

      id = R.id.tv_dark_mode_setting;
      TextView tvDarkModeSetting = ViewBindings.findChildViewById(rootView, id);
      if (tvDarkModeSetting == null) {
        break missingId;
      }

      id = R.id.tv_email_info;
      TextView tvEmailInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailInfo == null) {
        break missingId;
      }

      id = R.id.tv_email_title;
      TextView tvEmailTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailTitle == null) {
        break missingId;
      }

      id = R.id.tv_personal_setting_title;
      TextView tvPersonalSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPersonalSettingTitle == null) {
        break missingId;
      }

      id = R.id.tv_privacy_title;
      TextView tvPrivacyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyTitle == null) {
        break missingId;
      }

      id = R.id.tv_terms_title;
      TextView tvTermsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsTitle == null) {
        break missingId;
      }

      id = R.id.tv_text_setting;
      TextView tvTextSetting = ViewBindings.findChildViewById(rootView, id);
      if (tvTextSetting == null) {
        break missingId;
      }

      id = R.id.tv_version_title;
      TextView tvVersionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionTitle == null) {
        break missingId;
      }

      // This is the last lookup, and passing its null check is what makes the return below
      // reachable.
      id = R.id.version_text;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order exactly. Many neighbouring
      // parameters share a type, for example the run of TextViews from tvCallInfo to versionText,
      // so a swap would still compile and bind the wrong views to those fields.
      return new SettingContentBinding((ConstraintLayout) rootView, breakingnewsArea,
          breakingnewsSwitch, callArea, darkmodeContainer, darkmodeLine, darkmodeSwitch,
          emailArea, homeTextsizeArea, ivPrivacyArrow, ivTermsArrow, ivTextArrow,
          notiBreakingnewsDetail, notiBreakingnewsText, pdfDeleteDataArea, pdfDeleteDataDetail,
          pdfDeleteDataLine, pdfDeleteDataText, privacyArea, settingLine0, settingLine1,
          settingLine4, settingLine5, termsArea, tvCallInfo, tvCallTitle, tvCsTitle,
          tvDarkModeSetting, tvEmailInfo, tvEmailTitle, tvPersonalSettingTitle, tvPrivacyTitle,
          tvTermsTitle, tvTextSetting, tvVersionTitle, versionText);
    }
    // The message is built from the id that failed; for example, if tv_email_title were the first
    // missing view, it would carry that id's full package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // Because the exception type is NullPointerException, callers that catch it see a missing view
    // as a null-reference failure rather than as a resource error.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
