/*
 * Shows the onboarding step where the user powers on the device, and unlocks Next once the device
 * is evidently on. Next starts dim and inactive. It is enabled by either of two paths: a
 * ScannedDevicesEvent that lists at least one device, or the chain of hotfix-job events reaching
 * round 3. onStart asks the host activity, through DevicePowerOnListener, to scan, and requests
 * Bluetooth permissions first on Android 12+ when they are missing. Events arrive only between
 * onResume and onPause, while a ViewFlipper switches to help content after 15 seconds.
 */
package com.fendebex.pulse.ui.onboarding;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.felipecsl.gifimageview.library.GifImageView;
import com.fendebex.commons.util.SbLog;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.onboarding.eventbus.OnboardingPowerOnSBPNotFoundHotFixEvent;
import com.fendebex.pulse.utilities.OnboardingPowerOnSBPNotFoundHotFixJob;
import com.fendebex.pulse.utilities.Utils;
import com.fendebex.pulse.utilities.sbpulse.eventbus.ScannedDevicesEvent;
import com.vmadalin.easypermissions.EasyPermissions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment for showing power on info in Onboarding
 */
public class OnboardingPowerOnFragment extends Fragment {

  /**
   * Host activity cast in onAttach and cleared in onDetach, so it is null whenever the fragment is
   * detached.
   */
  private DevicePowerOnListener mListener;


  GifImageView gifView;

  Button watchVideoButton;

  Button contactSupportButton;

  Button nextButton;

  TextView pulseIsOnTextView;

  ViewFlipper viewFlipper;

  /**
   * OnboardingPowerOnFragment constructor
   */
  public OnboardingPowerOnFragment() {

  }

  /**
   * @return A new instance of fragment OnboardingPowerOnFragment.
   */
  public static OnboardingPowerOnFragment newInstance() {
    OnboardingPowerOnFragment fragment = new OnboardingPowerOnFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_onboarding_power_on, container, false);

    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    ((AppCompatActivity) getActivity()).getSupportActionBar()
            .setTitle(getResources().getString(R.string.ONBOARDING_POWER_ON_TOP_TITLE));


    // configure viewflipper views + animation
    viewFlipper = view.findViewById(R.id.viewFlipper);
    // view1
    View view1 = inflater.inflate(R.layout.flipper_empty_view, null);
    // First child; because setAnimateFirstView(false) is called below, it appears without the
    // fade.
    viewFlipper.addView(view1);
    // view2
    View view2 = inflater.inflate(R.layout.flipper_one_textview, null);
    viewFlipper.addView(view2);
    // view3
    View view3 = inflater.inflate(R.layout.flipper_onboarding_watch_video_contact_support, null);
    viewFlipper.addView(view3);
    // 15000 ms, so the flipper leaves the first child after 15 seconds.
    viewFlipper.setFlipInterval(15000);
    viewFlipper.setAnimateFirstView(false);
    Animation alpha_in = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in);
    Animation alpha_out = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out);
    viewFlipper.setInAnimation(alpha_in);
    viewFlipper.setOutAnimation(alpha_out);
    viewFlipper.setAutoStart(true);
    viewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) { // this method is called before second screen appear
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Not Working?");
        // The first in-animation runs when the second child fades in; stopping here means
        // auto-advance never goes past it, and the title switches at that moment.
        viewFlipper.stopFlipping();
      }

      @Override
      public void onAnimationEnd(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

    });

    // title for second screen
    TextView title2 = view.findViewById(R.id.flipper_alert_text);
    // This lookup goes through the root view, which works only because the flipper children were
    // already added to the hierarchy above.
    title2.setText(getResources().getString(R.string.ONBOARDING_POWER_ON_UNSUCCESS_TIP_TITLE));

    // title for third screen
    TextView title3 = view.findViewById(R.id.flipper_onboarding_alert_text);
    title3.setText(getResources().getString(R.string.ONBOARDING_POWER_ON_UNSUCCESS_TIP_TITLE));

    pulseIsOnTextView = (TextView) view.findViewById(R.id.pulse_is_on);

    nextButton = (Button) view.findViewById(R.id.nextButton);
    // Inactive and half-transparent, with no click listener, until enableNextButton runs.
    nextButton.setActivated(false);
    nextButton.setAlpha(0.5f);

    watchVideoButton = (Button) view.findViewById(R.id.watch_video_button);
    watchVideoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Utils.openYouTubeVideoWithApiOrBrowser("Uth_v8J0pO8", getActivity());
      }
    });

    contactSupportButton = (Button) view.findViewById(R.id.contact_support_button);

    contactSupportButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent startSetupIntent = new Intent(getActivity(), OnboardingActivity.class);
        // NEW_TASK with CLEAR_TOP brings an existing OnboardingActivity to the top and removes
        // activities above it; only the action string differs from the Next button's intent.
        startSetupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSetupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startSetupIntent.setAction("com.fendebex.pulse.ACTION_SETUP_HELP_FRAGMENT");
        startActivity(startSetupIntent);
        // Must follow startActivity so the slide transition applies to that launch.
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
      }
    });

    gifView = view.findViewById(R.id.gifImageView);

    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    Utils.Companion.loadGif(getActivity(), "gifs/onboarding_power_on.gif", gifView, wm);

    View videoInstructionsTextView = view.findViewById(R.id.howToVideo);
    // findViewById returns null when the layout has no view with this id, so hiding is skipped
    // then.
    if (videoInstructionsTextView != null) {
      videoInstructionsTextView.setVisibility(View.GONE);
    }

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registration is paired with the unregister in onPause, so both @Subscribe handlers run only
    // while the fragment is resumed.
    EventBus.getDefault().register(this);
    // Hidden on every resume; only enableNextButton shows it again. Scheduling round 1 of the
    // hotfix job next starts the chain that onEvent continues.
    pulseIsOnTextView.setVisibility(View.GONE);

    // starting probability hotfix if Pulse is not found
    OnboardingPowerOnSBPNotFoundHotFixJob.Companion.scheduleJob(1);

  }

  @Override
  public void onStart() {
    super.onStart();
    // Scanning is skipped entirely when no listener is attached.
    if (mListener != null) {
      // scan when Bluetooth permissions are granted, otherwise request them on Android 12+
      if (EasyPermissions.hasPermissions(requireActivity(), Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)) {
        // Both Bluetooth permissions are already granted, so the scan starts at once.
        mListener.onStartScan();
      }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
          // Request code 167 is matched in onRequestPermissionsResult, which starts the scan once
          // the user grants.
          EasyPermissions.requestPermissions(
                  this,
                  getString(R.string.APP_SETTINGS_NOTIFICATIONS_PERMISSION_REQUIRED_TITLE),
                  167,
                  Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
      }else {
        // Below Android 12 these two runtime permissions do not exist, so the check above fails
        // and the scan starts without asking.
        mListener.onStartScan();
      }
    }
  }

  @Override
  public void onPause() {
    // The guard avoids unregistering an object EventBus does not hold.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    super.onPause();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // The host must implement DevicePowerOnListener; otherwise the cast fails and the error is
      // handed to Utils.throwClassCastException.
      mListener = (DevicePowerOnListener) getActivity();
    } catch (ClassCastException e) {
      Utils.throwClassCastException(getActivity(), "must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    // Cleared so that later onStart or permission callbacks cannot call into a detached activity.
    mListener = null;
    super.onDetach();
  }

  @Subscribe
  public void onEvent(OnboardingPowerOnSBPNotFoundHotFixEvent anEvent) {
    // Round 1 comes from onResume, its event schedules round 2, that event schedules round 3, and
    // the third event enables Next instead of scheduling further.
    if (anEvent.getRound() == 3) {// we do not need to schedule job if we already reached the end
      enableNextButton();
      SbLog.log("OnboardingPowerOnFrag", "activated Next button after 15 seconds");
    } else {
      OnboardingPowerOnSBPNotFoundHotFixJob.Companion.scheduleJob(anEvent.getRound() + 1);
    }
  }

  @Subscribe
  public void onEvent(final ScannedDevicesEvent event) {
    // EventBus delivers on the posting thread by default, so the check is moved to the UI thread.
    // An empty device list leaves Next unchanged.
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (event.getScannedDevices().size() > 0) {
          enableNextButton();
        }
      }
    });
  }

  /**
   * Enabling Next button
   */
  private void enableNextButton() {
    // check if the fragment is added to an activity - it makes a crash in another case
    if (isAdded()) {
      // getActivity is non-null only while the fragment is added, which the check above ensures.
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          pulseIsOnTextView.setVisibility(View.VISIBLE);
          nextButton.setActivated(true);
          // Full opacity and clickable undo the waiting look set in onCreateView; the click
          // listener is attached only here.
          nextButton.setAlpha(1f);
          nextButton.setClickable(true);
          nextButton.setText(
                  getResources().getString(R.string.ONBOARDING_POWER_OFF_BUTTON_TITLE));
          nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

              Intent startSetupIntent = new Intent(getActivity(), OnboardingActivity.class);
              startSetupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              startSetupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              // Same relaunch as the support button, but with the power-off action, to move to the
              // next onboarding step.
              startSetupIntent.setAction("com.fendebex.pulse.ACTION_POWER_OFF");
              startActivity(startSetupIntent);
              getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
          });

        }
      });
    }
  }

  /**
   * Disabling Next button
   */
  private void disableNextButton() {
    // check if the fragment is added to an activity - it makes a crash in another case
    if (isAdded()) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          disableNextButton();
          pulseIsOnTextView.setVisibility(View.GONE);
          nextButton.setText(getResources().getString(R.string.ONBOARDING_WAITING_BUTTON_TITLE));
          nextButton.setActivated(false);
          nextButton.setAlpha(0.5f);
          nextButton.setClickable(false);
        }
      });
    }
  }


  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Only the first result is checked. An empty array, as from a cancelled request, skips the
    // scan.
    if(requestCode == 167 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      if (mListener != null) {
        mListener.onStartScan();
      }
    }
  }

  /**
   * Listener that starts scanning for devices.
   */
  public interface DevicePowerOnListener {

    /**
     * Called from onStart and after permissions are granted; the host activity performs the actual
     * scan.
     */
    void onStartScan();
  }
}
