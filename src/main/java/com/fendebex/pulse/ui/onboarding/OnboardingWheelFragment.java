/*
 * Shows the onboarding step that waits for the user to turn the device's wheel. While resumed, it
 * listens for local "BPM_RECEIVED" broadcasts. The first broadcast enables Next, and each change
 * in the whole-number bpm updates the display and briefly lights the arrow for the direction of
 * change. Next relaunches OnboardingActivity with the SbDevice taken from the arguments and with
 * the host intent's from_settings flag.
 */
package com.fendebex.pulse.ui.onboarding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fendebex.commons.util.ContextUtils;
import com.fendebex.devices.SbDevice;
import com.fendebex.pulse.R;

/**
 * Fragment for showing Wheel control screen
 */
public class OnboardingWheelFragment extends Fragment {

  private SbDevice device;

  /**
   * Starts at 120, the same default used when the extra is missing, so such a broadcast does not
   * count as a change at first.
   */
  private int bpm = 120;
  /**
   * Makes the Next-button setup in the receiver run only for the first broadcast.
   */
  private boolean wheelMoved = false;
  private Handler handler;
  private ImageView leftArrow;
  private ImageView rightArrow;
  private TextView bpmView;
  private TextView successTextView;
  private Button nextButton;
  private int activeColor;
  private int inactiveColor;

  /**
   * OnboardingWheelFragment constructor
   */
  public OnboardingWheelFragment() {
    // Required empty public constructor
  }

  /**
   * @return A new instance of fragment OnboardingWheelFragment.
   */
  public static OnboardingWheelFragment newInstance(SbDevice device) {
    OnboardingWheelFragment fragment = new OnboardingWheelFragment();

    Bundle args = new Bundle();
    // Kept in the arguments so the device survives fragment re-creation; onCreate reads it back
    // under the same key.
    args.putParcelable("DEVICE", device);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    device = getArguments().getParcelable("DEVICE");

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view =  inflater.inflate(R.layout.fragment_onboarding_bpm_wheel, container, false);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    ((AppCompatActivity) getActivity()).getSupportActionBar()
            .setTitle(getResources().getString(R.string.APP_SETTINGS_MENU_ITEM_FENDEBEX_WHEEL));

    activeColor = ContextCompat.getColor(getContext(), R.color.SBPrimaryColorLight);
    inactiveColor = ContextCompat.getColor(getContext(), R.color.SBInactiveColorLight);

    leftArrow = (ImageView) view.findViewById(R.id.leftArrowView);
    rightArrow = (ImageView) view.findViewById(R.id.rightArrowView);
    bpmView = (TextView) view.findViewById(R.id.bpmValueView);
    leftArrow.setColorFilter(inactiveColor);
    rightArrow.setColorFilter(inactiveColor);

    // Bound to the looper of the thread running onCreateView, the main thread, where the arrow
    // reset runs.
    handler = new Handler();

    successTextView = (TextView) view.findViewById(R.id.successTextView);

    nextButton = (Button) view.findViewById(R.id.nextButton);
    // Waits in the inactive, half-transparent state until the first BPM broadcast arrives.
    nextButton.setActivated(false);
    nextButton.setAlpha(0.5f);

    setHasOptionsMenu(true);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registered on resume and unregistered on pause, so broadcasts update the views only while
    // the fragment is visible.
    ContextUtils.registerToLocalReceiver(getActivity(),
            bReceiver, makeIntentFilter());

  }

  @Override
  public void onPause() {
    super.onPause();
    ContextUtils.unregisterFromLocalReceiver(getActivity(), bReceiver);
  }

  private final BroadcastReceiver bReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if ("com.fendebex.pulse.BPM_RECEIVED".equals(intent.getAction())) {
        // Any BPM broadcast counts as wheel movement, whatever its value.
        if (!wheelMoved) {
          successTextView.setVisibility(View.VISIBLE);
          nextButton.setActivated(true);
          nextButton.setAlpha(1f);
          nextButton.setClickable(true);
          nextButton.setText(getResources().getText(R.string.ONBOARDING_NEXT_BUTTON_TITLE));
          nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              goToNext();
            }
          });
          wheelMoved = true;
        }

        // The float value is truncated before it is compared with the int field. For example,
        // 121.7 is stored as 121, so the next 121.7 does not count as a change.
        int newBpm = (int) intent.getFloatExtra("com.fendebex.pulse.BPM_CHANGE", 120);

        if (newBpm != bpm) {
          // Drops the pending reset from an earlier change, so only the timer posted below dims
          // the arrows.
          handler.removeCallbacksAndMessages(null);
          // For example, 120 to 125 lights the right arrow, and 125 to 118 then lights the left
          // one.
          if (newBpm > bpm) {
            rightArrow.setColorFilter(activeColor);
            leftArrow.setColorFilter(inactiveColor);
          } else if (newBpm < bpm) {
            leftArrow.setColorFilter(activeColor);
            rightArrow.setColorFilter(inactiveColor);
          }

          bpm = (int) newBpm;
          bpmView.setText(String.valueOf(bpm));

          // show for 1/10 sec
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              // Runs 100 ms after the last change and returns both arrows to the inactive color.
              rightArrow.setColorFilter(inactiveColor);
              leftArrow.setColorFilter(inactiveColor);
            }
          }, 100);
        }
      }
    }
  };

  private static IntentFilter makeIntentFilter() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.fendebex.pulse.BPM_RECEIVED");
    return intentFilter;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Only calls super, so setHasOptionsMenu(true) adds no items of its own.
    super.onCreateOptionsMenu(menu, inflater);

  }

  private void goToNext() {
    Intent nextIntent = new Intent(getActivity(), OnboardingActivity.class);
    nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    nextIntent.setAction("com.fendebex.pulse.ACTION_SETUP_TRY_OUT_DIFFERENT_LOCATIONS");
    nextIntent.putExtra("com.fendebex.pulse.DEVICES", device);
    // Read from the host activity's intent with a default of false and passed on, so the next step
    // sees the same flag.
    boolean isFromSettings = getActivity().getIntent().getBooleanExtra("from_settings", false);
    nextIntent.putExtra("from_settings", isFromSettings);
    startActivity(nextIntent);
    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

}
