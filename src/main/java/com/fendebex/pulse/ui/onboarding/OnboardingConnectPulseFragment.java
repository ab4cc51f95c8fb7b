/*
 * Shows a list of scanned devices during onboarding and lets the user connect one. Scanning,
 * connecting and disconnecting are forwarded to the host activity, which must implement
 * OnSetupDeviceListener (enforced in onAttach). The list adapter calls back into this fragment
 * through the row interaction methods. Between onResume and onPause the fragment subscribes to
 * EventBus: known devices, scan results and scan state update the adapter and progress bar on the
 * UI thread. Each onStart after the first rechecks Bluetooth permissions before starting a new
 * scan. On connection, the fragment either starts the device's onboarding flow or returns the
 * device as the activity result, then finishes the activity.
 */
package com.fendebex.pulse.ui.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendebex.commons.util.SbLog;
import com.fendebex.devices.CoreDevice;
import com.fendebex.devices.PulseDevice;
import com.fendebex.devices.SbDevice;
import com.fendebex.devices.eventbus.ScanStateEvent;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.base.ManagerActivity;
import com.fendebex.pulse.ui.onboarding.core.CoreOnboardingActivity;
import com.fendebex.pulse.ui.onboarding.core.CoreOnboardingOrigin;
import com.fendebex.pulse.ui.onboarding.core.CoreOnboardingStep;
import com.fendebex.pulse.utilities.Utils;
import com.fendebex.pulse.utilities.datastore.ParseUtilities;
import com.fendebex.pulse.utilities.permissions.DefaultSbPermissionCompletionListener;
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils;
import com.fendebex.pulse.utilities.sbpulse.eventbus.DevicesEvent;
import com.fendebex.pulse.utilities.sbpulse.eventbus.ScannedDevicesEvent;
import com.vmadalin.easypermissions.EasyPermissions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OnboardingConnectPulseFragment extends Fragment implements OnboardingConnectPulseRowInteractionListener {

    /**
     * Log tag taken from the runtime class name.
     */
    private String TAG = getClass().getSimpleName();

    OnboardingConnectPulseAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressbar;
    private OnSetupDeviceListener onSetupDeviceListener;
    ViewFlipper viewFlipper;
    private TextView flipperAlertTextView;
    ImageButton refreshButton;

    /**
     * The first onStart only clears this flag, so permission checks and rescans happen only when
     * the fragment starts again later, for example after returning from another activity.
     */
    private boolean isFirstScan = true;
    /**
     * Set when a row asks to connect. From then on, scan result events leave the adapter
     * untouched.
     */
    private boolean connecting = false;

    /**
     * The arguments bundle is empty, and nothing in this fragment reads from it.
     */
    public static OnboardingConnectPulseFragment newInstance() {
        OnboardingConnectPulseFragment fragment = new OnboardingConnectPulseFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public OnboardingConnectPulseFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_onboarding_connect_pulse, container, false);

        viewFlipper = view.findViewById(R.id.viewFlipper);
        // There are two pages: an instruction text, then a help page with a video button and a
        // support button.
        viewFlipper.addView(inflater.inflate(R.layout.flipper_one_textview, null));
        viewFlipper.addView(inflater.inflate(R.layout.flipper_onboarding_watch_video_contact_support, null));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button watchVideoButton = view.findViewById(R.id.watch_video_button);
        watchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.openYouTubeVideoWithApiOrBrowser("8NnGMzPwfxE", getActivity());
            }
        });

        Button contactSupportButton = view.findViewById(R.id.contact_support_button);
        contactSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), OnboardingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction("com.fendebex.pulse.ACTION_SETUP_HELP_FRAGMENT");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A bold span covers the whole title, from index 0 to its length.
        String title = getResources().getString(R.string.ONBOARDING_CONNECT_YOUR_FENDEBEX_PULSE_TOP_TITLE);
        SpannableStringBuilder str = new SpannableStringBuilder(title);
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(str);

        progressbar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.pulseList);

        // The list's own size is treated as independent of its content, so item changes do not
        // trigger a relayout of the RecyclerView itself.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);

        adapter = new OnboardingConnectPulseAdapter(getContext(), this, false);
        recyclerView.setAdapter(adapter);

        // The interval is 15000 ms. With auto start and no fade on the first page, the help page
        // fades in 15 seconds after the flipper starts.
        viewFlipper.setFlipInterval(15000);
        viewFlipper.setAnimateFirstView(false);

        flipperAlertTextView = view.findViewById(R.id.flipper_alert_text);
        flipperAlertTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.dialogBackgroundColorLight));
        flipperAlertTextView.setText(getResources().getString(R.string.ONBOARDING_CONNECT_YOUR_FENDEBEX_PULSE_FIRST_INSTRUCTION));

        // This looks up the same text view again, and its blue colour and centred alignment
        // replace the colour set just above, so the blue styling is what remains.
        flipperAlertTextView = view.findViewById(R.id.flipper_alert_text);
        flipperAlertTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.SBBlue));
        flipperAlertTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        flipperAlertTextView.setText(getResources().getString(R.string.ONBOARDING_CONNECT_YOUR_FENDEBEX_PULSE_FIRST_INSTRUCTION));

        refreshButton = view.findViewById(R.id.refreshButton);
        // A refresh asks the host to restart the scan and empties the list, so only devices from
        // the new scan appear.
        refreshButton.setOnClickListener(refreshView -> {
            onSetupDeviceListener.onRestartScan();
            if (adapter != null) adapter.clearDevices();
        });

        Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in);
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out);

        viewFlipper.setInAnimation(in);
        viewFlipper.setOutAnimation(out);
        viewFlipper.setAutoStart(true);

        // When the help page starts fading in, the title switches to a help prompt and flipping
        // stops, so the help page stays shown.
        viewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Not Working?");
                viewFlipper.stopFlipping();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registering here delivers the last sticky DevicesEvent at once. Because onViewCreated
        // has already run, adapter and progressbar exist for every handler.
        EventBus.getDefault().register(this);
    }

    @Override public void onStart() {
        super.onStart();
        if (!isFirstScan) {
            // The listener decides whether a scan can start. Callers of onStart must expect the
            // activity to be finished from onError when the check fails.
            SbPermissionUtils.INSTANCE.checkAllPermissionsForConnectingAnSbDevice(
                    getActivity(),
                    new DefaultSbPermissionCompletionListener((ManagerActivity) getActivity()) {
                        @Override
                        public void onSuccess() {
                            // With both Bluetooth permissions granted, the scan starts at once and
                            // the stale list is cleared.
                            if (EasyPermissions.hasPermissions(getActivity(), "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN")) {
                                onSetupDeviceListener.onStartScan();
                                if (adapter != null) adapter.clearDevices();
                            } else {
                                // These two permissions are runtime permissions only from Android
                                // 12 (API level S) on. There, the request uses code 166, which
                                // onRequestPermissionsResult matches; on older versions the scan
                                // starts right away.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    EasyPermissions.requestPermissions(
                                            OnboardingConnectPulseFragment.this, OnboardingConnectPulseFragment.this.getString(R.string.APP_SETTINGS_NOTIFICATIONS_PERMISSION_REQUIRED_TITLE), 166,
                                            "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"
                                    );
                                } else {
                                    onSetupDeviceListener.onStartScan();
                                    if (adapter != null) adapter.clearDevices();
                                }
                            }
                        }

                        @Override
                        public void onError(Exception ex) {
                            super.onError(ex);
                            // The null check skips finishing when the fragment has already been
                            // detached.
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    },
                    false
            );
        } else {
            isFirstScan = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering only when registered keeps a pause without a prior registration harmless.
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The listener is the host activity itself. If it does not implement the interface,
            // the failure is reported through Utils.throwClassCastException.
            onSetupDeviceListener = (OnSetupDeviceListener) getActivity();
        } catch (ClassCastException e) {
            Utils.throwClassCastException(getActivity(), "must implement OnSetupDeviceListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This drops the activity reference so a detached fragment does not keep the activity
        // alive.
        onSetupDeviceListener = null;
    }

    @Override
    public void onDeviceConnecting(SbDevice device) {
        // Once connecting, later ScannedDevicesEvent updates are ignored, which keeps the list
        // fixed while the connection is made.
        connecting = true;
        onSetupDeviceListener.onConnectRequested(device);
    }

    @Override
    public void onDeviceConnected(SbDevice device) {
        // The host is told first. Everything after that runs only while the fragment is still
        // attached.
        onSetupDeviceListener.onDeviceConnected(device, false);
        if (getActivity() != null) {

            boolean coreOnboardingFinished = false;
            Intent intent = new Intent();

            if (device instanceof CoreDevice) {
                // Despite its name, the flag is true when the device's onboarding has NOT been
                // completed. For example, a CoreDevice with isCoreOnboardingFinished false gives
                // true, so CoreOnboardingActivity starts at the step whose ordinal follows
                // STEP_SCANNING_DEVICES.
                coreOnboardingFinished = !ParseUtilities.INSTANCE.isCoreOnboardingFinished();

                if (coreOnboardingFinished) {
                    intent = new Intent(requireActivity(), CoreOnboardingActivity.class);
                    intent.putExtra(
                            "com.fendebex.core.CORE_ONBOARDING_STEP",
                            CoreOnboardingStep.STEP_SCANNING_DEVICES.ordinal() + 1
                    );
                    intent.putExtra(
                            "com.fendebex.core.CORE_ONBOARDING_ORIGIN",
                            CoreOnboardingOrigin.ORIGIN_MAIN_SETTINGS.ordinal()
                    );
                    intent.putExtra("com.fendebex.pulse.DEVICES", device);
                }
            } else if (device instanceof PulseDevice) {
                // For a PulseDevice with unfinished onboarding, the next step is the touch-surface
                // tutorial in OnboardingActivity. A device of any other type leaves the flag
                // false.
                coreOnboardingFinished = !ParseUtilities.INSTANCE.isPulseOnboardingFinished();

                if (coreOnboardingFinished) {
                    intent = new Intent(getActivity(), OnboardingActivity.class);
                    intent.setAction("com.fendebex.pulse.ACTION_SETUP_HOW_TO_USE_TOUCH_SURFACE");
                    intent.putExtra("com.fendebex.pulse.DEVICES", device);
                }
            }

            // When onboarding is still needed, the flow continues in a new activity. Otherwise the
            // empty intent carries the device back to the caller as a RESULT_OK result. In both
            // cases the current activity is then finished.
            if (coreOnboardingFinished) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                intent.putExtra("com.fendebex.pulse.DEVICES", device);
                getActivity().setResult(Activity.RESULT_OK, intent);
            }

            getActivity().finish();
        }
    }

    @Override
    public void onDeviceDisconnected(SbDevice device) {
        onSetupDeviceListener.onDisconnectRequested(device);
    }

    @Subscribe(sticky = true)
    public void onEvent(DevicesEvent event) {
        if(getActivity() != null) {
            // The event may be posted from another thread, so the adapter is updated on the UI
            // thread. Being sticky, it also arrives right at registration.
            getActivity().runOnUiThread(() -> adapter.updateDevices(event.devices));
        }
    };

    @Subscribe
    public void onEvent(ScannedDevicesEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // Ignore any updates to the adapter while we are connecting
                if (!connecting) {
                    adapter.clearDevices();
                    adapter.setDevicesFound(event.getScannedDevices());
                }
            });

        }
    };

    @Subscribe
    public void onEvent(ScanStateEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // The bar is hidden as INVISIBLE rather than GONE, so its space in the layout is
                // kept.
                if (event.isScanning()) {
                    progressbar.setVisibility(View.VISIBLE);
                } else {
                    progressbar.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            SbLog.loge(TAG, "Activity is null when the ScanStateEvent arrived!");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 166 is the request code used in onStart. Only the first result is checked, which belongs
        // to BLUETOOTH_CONNECT as it comes first in that request. If it is denied, nothing
        // happens.
        if (requestCode == 166) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onSetupDeviceListener.onStartScan();
                if (adapter != null) adapter.clearDevices();
            }
        }
    }
}
