/*
 * Turns an inflated root view and its layout resource id into the matching typed binding object
 * for this module's twenty-two layouts, and answers the reverse lookups the binding runtime asks
 * for. A layout id is first mapped through INTERNAL_LAYOUT_ID_LOOKUP to a small internal number,
 * which picks a switch case, and that case checks the root view's tag string before building the
 * binding. getLayoutId runs the other way, from tag string to resource id, through
 * InnerLayoutIdLookup, and convertBrIdToString turns a BR variable id into its name through
 * InnerBrLookup. collectDependencies returns mappers from three other packages. All tables are
 * static and filled once in static initializers, so the class keeps no per-instance state.
 */
package com.fendebex.pulse;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.databinding.DialogWithRadioButtonsBindingImpl;
import com.fendebex.pulse.databinding.FragmentAccentsettingsBindingImpl;
import com.fendebex.pulse.databinding.FragmentCore2TitleSubtitleImageBindingImpl;
import com.fendebex.pulse.databinding.FragmentCore2TitleSubtitleVideoBindingImpl;
import com.fendebex.pulse.databinding.FragmentCore2TitleSubtitleVideoVimeoBindingImpl;
import com.fendebex.pulse.databinding.FragmentFirstStepUserStreakBindingImpl;
import com.fendebex.pulse.databinding.FragmentMetronomeToneSettingsBindingImpl;
import com.fendebex.pulse.databinding.FragmentOnboardingBpmTapBindingImpl;
import com.fendebex.pulse.databinding.FragmentOnboardingBpmWheelBindingImpl;
import com.fendebex.pulse.databinding.FragmentOnboardingDeviceConnectionBindingImpl;
import com.fendebex.pulse.databinding.FragmentOnboardingPermissionCheckerBindingImpl;
import com.fendebex.pulse.databinding.FragmentOnboardingPlayPauseBindingImpl;
import com.fendebex.pulse.databinding.FragmentOnboardingWithAlertDialogBindingImpl;
import com.fendebex.pulse.databinding.FragmentOnboardingWithCardsBindingImpl;
import com.fendebex.pulse.databinding.FragmentOnboardingWithCheckmarkBindingImpl;
import com.fendebex.pulse.databinding.FragmentOnboardingWithSwitchBindingImpl;
import com.fendebex.pulse.databinding.FragmentStepCounterOnboardingBindingImpl;
import com.fendebex.pulse.databinding.FragmentTrackingFirstTimeBindingImpl;
import com.fendebex.pulse.databinding.ItemWhatsnewContentsBindingImpl;
import com.fendebex.pulse.databinding.RowIconSettingsBindingImpl;
import com.fendebex.pulse.databinding.RowLoadedSong1BindingImpl;
import com.fendebex.pulse.databinding.RowWheelSelectionLayoutBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends the binding library's DataBinderMapper so the runtime can ask it for bindings by layout
 * id. Each lookup override answers from the static tables below, or returns null or 0 for input it
 * does not know.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal numbers run from 1 to 22 with no gaps, and 0 is left unused because
   * SparseIntArray.get returns 0 for a missing key, which getDataBinder treats as an unknown
   * layout. A new layout needs a number here, an entry in the static block below, a case in the
   * switch and a tag entry in InnerLayoutIdLookup.
   */
  private static final int LAYOUT_DIALOGWITHRADIOBUTTONS = 1;

  private static final int LAYOUT_FRAGMENTACCENTSETTINGS = 2;

  private static final int LAYOUT_FRAGMENTCORE2TITLESUBTITLEIMAGE = 3;

  private static final int LAYOUT_FRAGMENTCORE2TITLESUBTITLEVIDEO = 4;

  private static final int LAYOUT_FRAGMENTCORE2TITLESUBTITLEVIDEOVIMEO = 5;

  private static final int LAYOUT_FRAGMENTFIRSTSTEPUSERSTREAK = 6;

  private static final int LAYOUT_FRAGMENTMETRONOMETONESETTINGS = 7;

  private static final int LAYOUT_FRAGMENTONBOARDINGBPMTAP = 8;

  private static final int LAYOUT_FRAGMENTONBOARDINGBPMWHEEL = 9;

  private static final int LAYOUT_FRAGMENTONBOARDINGDEVICECONNECTION = 10;

  private static final int LAYOUT_FRAGMENTONBOARDINGPERMISSIONCHECKER = 11;

  private static final int LAYOUT_FRAGMENTONBOARDINGPLAYPAUSE = 12;

  private static final int LAYOUT_FRAGMENTONBOARDINGWITHALERTDIALOG = 13;

  private static final int LAYOUT_FRAGMENTONBOARDINGWITHCARDS = 14;

  private static final int LAYOUT_FRAGMENTONBOARDINGWITHCHECKMARK = 15;

  private static final int LAYOUT_FRAGMENTONBOARDINGWITHSWITCH = 16;

  private static final int LAYOUT_FRAGMENTSTEPCOUNTERONBOARDING = 17;

  private static final int LAYOUT_FRAGMENTTRACKINGFIRSTTIME = 18;

  private static final int LAYOUT_ITEMWHATSNEWCONTENTS = 19;

  private static final int LAYOUT_ROWICONSETTINGS = 20;

  private static final int LAYOUT_ROWLOADEDSONG1 = 21;

  private static final int LAYOUT_ROWWHEELSELECTIONLAYOUT = 22;

  /**
   * Maps a layout resource id to one of the internal numbers above. The initial capacity of 22
   * equals the number of entries put in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(22);

  static {
    // Keyed by the R.layout resource id, because that is the value callers pass as layoutId to
    // getDataBinder.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_with_radio_buttons, LAYOUT_DIALOGWITHRADIOBUTTONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_accentsettings, LAYOUT_FRAGMENTACCENTSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_core_2_title_subtitle_image, LAYOUT_FRAGMENTCORE2TITLESUBTITLEIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_core_2_title_subtitle_video, LAYOUT_FRAGMENTCORE2TITLESUBTITLEVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_core_2_title_subtitle_video_vimeo, LAYOUT_FRAGMENTCORE2TITLESUBTITLEVIDEOVIMEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_first_step_user_streak, LAYOUT_FRAGMENTFIRSTSTEPUSERSTREAK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_metronome_tone_settings, LAYOUT_FRAGMENTMETRONOMETONESETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_onboarding_bpm_tap, LAYOUT_FRAGMENTONBOARDINGBPMTAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_onboarding_bpm_wheel, LAYOUT_FRAGMENTONBOARDINGBPMWHEEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_onboarding_device_connection, LAYOUT_FRAGMENTONBOARDINGDEVICECONNECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_onboarding_permission_checker, LAYOUT_FRAGMENTONBOARDINGPERMISSIONCHECKER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_onboarding_play_pause, LAYOUT_FRAGMENTONBOARDINGPLAYPAUSE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_onboarding_with_alert_dialog, LAYOUT_FRAGMENTONBOARDINGWITHALERTDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_onboarding_with_cards, LAYOUT_FRAGMENTONBOARDINGWITHCARDS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_onboarding_with_checkmark, LAYOUT_FRAGMENTONBOARDINGWITHCHECKMARK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_onboarding_with_switch, LAYOUT_FRAGMENTONBOARDINGWITHSWITCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_step_counter_onboarding, LAYOUT_FRAGMENTSTEPCOUNTERONBOARDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_tracking_first_time, LAYOUT_FRAGMENTTRACKINGFIRSTTIME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_whatsnew_contents, LAYOUT_ITEMWHATSNEWCONTENTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_icon_settings, LAYOUT_ROWICONSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_loaded_song1, LAYOUT_ROWLOADEDSONG1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_wheel_selection_layout, LAYOUT_ROWWHEELSELECTIONLAYOUT);
  }

  /**
   * Builds the binding for a single root view. An unknown layout id gives null, a known id with no
   * view tag throws RuntimeException, and a known id whose tag differs from the expected string
   * throws IllegalArgumentException. For example, R.layout.row_icon_settings looks up to 20, and
   * the LAYOUT_ROWICONSETTINGS case accepts only the tag layout/row_icon_settings_0 before
   * returning a new RowIconSettingsBindingImpl that wraps the view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id that is not in the table comes back as 0, so it skips every check below and
    // reaches the final return null instead of throwing.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag must be present before the switch runs, because each case compares it with a fixed
      // string of the form layout/<name>_0.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each of the 22 cases either returns a binding or throws. Control can fall out of the
      // switch only for a number that has no case, and the table above never produces one.
      switch(localizedLayoutId) {
        case  LAYOUT_DIALOGWITHRADIOBUTTONS: {
          // The comparison calls equals on the literal, so a tag that is not a String fails the
          // match and reaches the throw rather than causing a cast error.
          if ("layout/dialog_with_radio_buttons_0".equals(tag)) {
            return new DialogWithRadioButtonsBindingImpl(component, view);
          }
          // The message names the expected layout and includes the tag that was received, so a
          // mismatch between the inflated view and the requested layout id shows both values.
          throw new IllegalArgumentException("The tag for dialog_with_radio_buttons is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTACCENTSETTINGS: {
          if ("layout/fragment_accentsettings_0".equals(tag)) {
            return new FragmentAccentsettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_accentsettings is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCORE2TITLESUBTITLEIMAGE: {
          if ("layout/fragment_core_2_title_subtitle_image_0".equals(tag)) {
            return new FragmentCore2TitleSubtitleImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_core_2_title_subtitle_image is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCORE2TITLESUBTITLEVIDEO: {
          if ("layout/fragment_core_2_title_subtitle_video_0".equals(tag)) {
            return new FragmentCore2TitleSubtitleVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_core_2_title_subtitle_video is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCORE2TITLESUBTITLEVIDEOVIMEO: {
          if ("layout/fragment_core_2_title_subtitle_video_vimeo_0".equals(tag)) {
            return new FragmentCore2TitleSubtitleVideoVimeoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_core_2_title_subtitle_video_vimeo is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFIRSTSTEPUSERSTREAK: {
          if ("layout/fragment_first_step_user_streak_0".equals(tag)) {
            return new FragmentFirstStepUserStreakBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_first_step_user_streak is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMETRONOMETONESETTINGS: {
          if ("layout/fragment_metronome_tone_settings_0".equals(tag)) {
            return new FragmentMetronomeToneSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_metronome_tone_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTONBOARDINGBPMTAP: {
          if ("layout/fragment_onboarding_bpm_tap_0".equals(tag)) {
            return new FragmentOnboardingBpmTapBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding_bpm_tap is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTONBOARDINGBPMWHEEL: {
          if ("layout/fragment_onboarding_bpm_wheel_0".equals(tag)) {
            return new FragmentOnboardingBpmWheelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding_bpm_wheel is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTONBOARDINGDEVICECONNECTION: {
          if ("layout/fragment_onboarding_device_connection_0".equals(tag)) {
            return new FragmentOnboardingDeviceConnectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding_device_connection is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTONBOARDINGPERMISSIONCHECKER: {
          if ("layout/fragment_onboarding_permission_checker_0".equals(tag)) {
            return new FragmentOnboardingPermissionCheckerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding_permission_checker is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTONBOARDINGPLAYPAUSE: {
          if ("layout/fragment_onboarding_play_pause_0".equals(tag)) {
            return new FragmentOnboardingPlayPauseBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding_play_pause is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTONBOARDINGWITHALERTDIALOG: {
          if ("layout/fragment_onboarding_with_alert_dialog_0".equals(tag)) {
            return new FragmentOnboardingWithAlertDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding_with_alert_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTONBOARDINGWITHCARDS: {
          if ("layout/fragment_onboarding_with_cards_0".equals(tag)) {
            return new FragmentOnboardingWithCardsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding_with_cards is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTONBOARDINGWITHCHECKMARK: {
          if ("layout/fragment_onboarding_with_checkmark_0".equals(tag)) {
            return new FragmentOnboardingWithCheckmarkBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding_with_checkmark is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTONBOARDINGWITHSWITCH: {
          if ("layout/fragment_onboarding_with_switch_0".equals(tag)) {
            return new FragmentOnboardingWithSwitchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding_with_switch is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTEPCOUNTERONBOARDING: {
          if ("layout/fragment_step_counter_onboarding_0".equals(tag)) {
            return new FragmentStepCounterOnboardingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_step_counter_onboarding is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTRACKINGFIRSTTIME: {
          if ("layout/fragment_tracking_first_time_0".equals(tag)) {
            return new FragmentTrackingFirstTimeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tracking_first_time is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMWHATSNEWCONTENTS: {
          if ("layout/item_whatsnew_contents_0".equals(tag)) {
            return new ItemWhatsnewContentsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_whatsnew_contents is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWICONSETTINGS: {
          if ("layout/row_icon_settings_0".equals(tag)) {
            return new RowIconSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_icon_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWLOADEDSONG1: {
          if ("layout/row_loaded_song1_0".equals(tag)) {
            return new RowLoadedSong1BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_loaded_song1 is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWWHEELSELECTIONLAYOUT: {
          if ("layout/row_wheel_selection_layout_0".equals(tag)) {
            return new RowWheelSelectionLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_wheel_selection_layout is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids this mapper does not have in its table. Returning null instead
    // of throwing tells the caller that this mapper has no binding for the id.
    return null;
  }

  /**
   * Handles layouts whose root is several views. No layout in this module has a case here, so
   * every path ends in null. A known layout id still requires the first view to carry a tag, and a
   * null or empty array returns null before any lookup.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only views[0] is checked; the other views in the array are not read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverses the tag check in getDataBinder: for example, the tag
   * layout/fragment_onboarding_bpm_tap_0 yields R.layout.fragment_onboarding_bpm_tap. A null tag
   * returns 0 before the map is touched. A tag that is not in the map also returns 0, the same
   * value that marks a missing layout id.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Reading InnerLayoutIdLookup.sKeys here is what first initializes that nested class, so its
    // map is built on the first call to this method and not when DataBinderMapperImpl loads.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing a null Integer would throw NullPointerException, so the null check has to come
    // before the value is returned as an int.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the variable name for a BR id, matching the constants in BR; for example, 2 gives
   * iconSettingsItem. Ids outside 0 to 3 are absent from the SparseArray, whose get returns null
   * for a missing key, so they come back as null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 3 matches the three mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    // New mapper instances are created on every call; this class does not cache the list or its
    // entries.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.shopify.sample.DataBinderMapperImpl());
    result.add(new com.fendebex.commons.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the BR id to name table in a nested class, so the SparseArray is built only when
   * convertBrIdToString first reads it.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      // Keys and names must stay equal to the constants in BR, because callers pass BR values and
      // expect the field name back.
      sKeys.put(0, "_all");
      sKeys.put(1, "constants");
      sKeys.put(2, "iconSettingsItem");
      sKeys.put(3, "vModel");
    }
  }

  /**
   * Holds the tag to layout id table. Like InnerBrLookup, it is initialized on first use, here by
   * getLayoutId.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(22);

    static {
      // Each key is exactly the tag that the matching switch case in getDataBinder accepts.
      // Changing one without the other makes getLayoutId and getDataBinder disagree about a
      // layout.
      sKeys.put("layout/dialog_with_radio_buttons_0", R.layout.dialog_with_radio_buttons);
      sKeys.put("layout/fragment_accentsettings_0", R.layout.fragment_accentsettings);
      sKeys.put("layout/fragment_core_2_title_subtitle_image_0", R.layout.fragment_core_2_title_subtitle_image);
      sKeys.put("layout/fragment_core_2_title_subtitle_video_0", R.layout.fragment_core_2_title_subtitle_video);
      sKeys.put("layout/fragment_core_2_title_subtitle_video_vimeo_0", R.layout.fragment_core_2_title_subtitle_video_vimeo);
      sKeys.put("layout/fragment_first_step_user_streak_0", R.layout.fragment_first_step_user_streak);
      sKeys.put("layout/fragment_metronome_tone_settings_0", R.layout.fragment_metronome_tone_settings);
      sKeys.put("layout/fragment_onboarding_bpm_tap_0", R.layout.fragment_onboarding_bpm_tap);
      sKeys.put("layout/fragment_onboarding_bpm_wheel_0", R.layout.fragment_onboarding_bpm_wheel);
      sKeys.put("layout/fragment_onboarding_device_connection_0", R.layout.fragment_onboarding_device_connection);
      sKeys.put("layout/fragment_onboarding_permission_checker_0", R.layout.fragment_onboarding_permission_checker);
      sKeys.put("layout/fragment_onboarding_play_pause_0", R.layout.fragment_onboarding_play_pause);
      sKeys.put("layout/fragment_onboarding_with_alert_dialog_0", R.layout.fragment_onboarding_with_alert_dialog);
      sKeys.put("layout/fragment_onboarding_with_cards_0", R.layout.fragment_onboarding_with_cards);
      sKeys.put("layout/fragment_onboarding_with_checkmark_0", R.layout.fragment_onboarding_with_checkmark);
      sKeys.put("layout/fragment_onboarding_with_switch_0", R.layout.fragment_onboarding_with_switch);
      sKeys.put("layout/fragment_step_counter_onboarding_0", R.layout.fragment_step_counter_onboarding);
      sKeys.put("layout/fragment_tracking_first_time_0", R.layout.fragment_tracking_first_time);
      sKeys.put("layout/item_whatsnew_contents_0", R.layout.item_whatsnew_contents);
      sKeys.put("layout/row_icon_settings_0", R.layout.row_icon_settings);
      sKeys.put("layout/row_loaded_song1_0", R.layout.row_loaded_song1);
      sKeys.put("layout/row_wheel_selection_layout_0", R.layout.row_wheel_selection_layout);
    }
  }
}
