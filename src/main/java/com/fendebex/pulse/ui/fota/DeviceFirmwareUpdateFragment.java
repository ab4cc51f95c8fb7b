/*
 * Runs an over-the-air firmware update for one device and shows its progress on screen. A
 * FirmwareGetter query supplies the firmware record. Its file is downloaded and unzipped, and the
 * host activity, through OnFirmwareUpdateListener, switches the device into update mode and
 * connects to it. A FOTAReadyEvent then delivers the GATT service, the update characteristic is
 * looked up, and the extracted file is parsed into flash rows. mGattOTAStatusReceiver advances a
 * state machine kept in shared preferences, sending one command per status reply until the rows
 * are written and verified and the bootloader exits. Errors reach a dialog as FOTAErrorEvent on
 * the EventBus.
 */
package com.fendebex.pulse.ui.fota;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.parse.GetFileCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ProgressCallback;
import com.fendebex.commons.util.SbLog;
import com.fendebex.commons.util.SharedPreferencesUtils;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.appupdate.UpdateFeatureAdapter;
import com.fendebex.pulse.ui.onboarding.OnboardingActivity;
import com.fendebex.pulse.utilities.Utils;
import com.fendebex.pulse.utilities.bluetooth.FOTAManager;
import com.fendebex.pulse.utilities.bluetooth.fota.BootLoaderUtils;
import com.fendebex.pulse.utilities.bluetooth.fota.CustomFileReader;
import com.fendebex.pulse.utilities.bluetooth.fota.FileReadStatusUpdater;
import com.fendebex.pulse.utilities.bluetooth.fota.OTAFirmwareWrite;
import com.fendebex.pulse.utilities.bluetooth.fota.OTAFlashRowModel;
import com.fendebex.pulse.utilities.sbpulse.PulseDevice;
import com.fendebex.pulse.utilities.sbpulse.eventbus.DevicesEvent;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements FileReadStatusUpdater so that the CustomFileReader created in prepareFileWriting can
 * report line progress back through onFileReadProgressUpdate, which is where the bootloader
 * sequence is started.
 */
public class DeviceFirmwareUpdateFragment extends Fragment implements FileReadStatusUpdater
{
    private static final String TAG = DeviceFirmwareUpdateFragment.class.getSimpleName();

    /**
     * Argument key under which newInstance stores the device and from which onCreate reads it
     * back.
     */
    private static final String PULSE_DEVICE = "pulse";

    /**
     * Host activity, cast in onAttach and cleared in onDetach; every device mode change,
     * connection and disconnection is delegated to it.
     */
    private OnFirmwareUpdateListener mListener;
    /**
     * Line count from the file reader, assigned in the delayed parse in prepareFileWriting;
     * onFileReadProgressUpdate treats a progress value equal to it as the end of reading. It stays
     * 0 until that parse runs.
     */
    private int mTotalLines = 0;
    /**
     * Parsed rows of the firmware file, indexed by the row number persisted under
     * PREF_PROGRAM_ROW_NO; most branches of the status receiver read from it.
     */
    private ArrayList<OTAFlashRowModel> mFlashRowList;
    /**
     * Static, so this and the following static fields are shared by every instance of this
     * fragment and outlive any one of them; mService comes from FOTAReadyEvent and the
     * characteristic from getGattData.
     */
    private static BluetoothGattService mService;
    private static BluetoothGattCharacteristic mOTACharacteristic;
    /**
     * Header values of the firmware file; silicon ID and revision must equal the device's answer
     * to the enter-bootloader command, and the checksum type is passed with every command sent.
     */
    private static String mSiliconID;
    private static String mSiliconRev;
    private static String mCheckSumType;
    /**
     * Command writer bound to the update characteristic; prepareFileWriting creates it only when
     * that characteristic was found.
     */
    private static OTAFirmwareWrite mOtaFirmwareWrite;
    /**
     * Row range reported by the device in reply to the flash-size command; writeProgrammableData
     * only programs rows whose number lies inside it, both ends included. The values are kept when
     * a reply lacks the range extras.
     */
    private int mStartRow;
    private int mEndRow;
    /**
     * Cleared in onDestroyView so the delayed parse scheduled by prepareFileWriting does nothing
     * once the view is gone.
     */
    private boolean mHandlerFlag = true;
    private int mProgressBarPosition = 0;
    /**
     * Path of the first file written by unzip; prepareFileWriting opens the firmware from here.
     */
    private String mCurrentFilePath;
    /**
     * Public and static so other code can see that an upgrade is running: set when the
     * enter-bootloader command is sent, cleared after the final status reply.
     */
    public static boolean mFileUpgradeStarted = false;

    /**
     * Percentage of rows verified, written by showProgress; FOTAErrorEvent dialogs are only shown
     * while it stays below 100.
     */
    private float FOTAProgress = 0.0f;

    ScrollView successLayout;
    TextView successDetailsTextView;
    TextView successView;
    TextView topTextView;

    TextView updateTextView;

    RecyclerView recyclerView;

    UpdateFeatureAdapter adapter;

    Button doneButton;
    Button testButton;

    View downloadLayout;
    View pairingLayout;

    ImageView logoView;
    CircleProgressView downloadProgressView;
    CircleProgressView pairProgressView;
    CircleProgressView updateProgressView;

    TextView downloadProgressTextView;
    TextView pairProgressTextView;

    /**
     * Views animated by fadeOutViews and fadeInViews; updateTextView is in both lists, so it fades
     * out and then back in with its new text.
     */
    ArrayList<View> fadeOutViews = new ArrayList<>();
    ArrayList<View> fadeInViews = new ArrayList<>();

    /**
     * Firmware information
     */
    String firmwareVersion;

    /**
     * Set by firmwareUpdateFinished; once true, showProgress no longer moves the update ring,
     * leaving it to the setup animation in fadeInViews.
     */
    boolean inTest = false;

    private PulseDevice mDevice;
    private ParseFile _firmwareParseFile;
    /**
     * Set once the device has been asked to switch to update mode; the DevicesEvent handler also
     * sets it when the device leaves the device list.
     */
    private boolean justEnteredFotaMode = false;
    /**
     * True from showDownloadProgress until the download ring passes 99 percent; only during that
     * window does a lost network cancel the update.
     */
    private boolean isDownloadingTheFirmwareFile = false;
    /**
     * Copied from the record's showPopUpView flag; it decides whether a GIF is downloaded and
     * which onboarding step the done button opens.
     */
    boolean hasGif;
    /**
     * Replaced by a fresh instance in onCreate before registration; onDestroy unregisters that
     * same instance.
     */
    private NetworkReceiver receiver = new NetworkReceiver();
    boolean fromSettings;

    public DeviceFirmwareUpdateFragment()
    {
        // Required empty public constructor
    }

    /**
     * Packs the device and the entry flag into the arguments that onCreate reads back.
     * fromSettings later picks between finishing the activity and returning to an onboarding step.
     */
    public static DeviceFirmwareUpdateFragment newInstance(PulseDevice device, boolean fromSettings)
    {
        DeviceFirmwareUpdateFragment fragment = new DeviceFirmwareUpdateFragment();
        Bundle args = new Bundle();
        args.putParcelable(PULSE_DEVICE, device);
        args.putBoolean("FROM_SETTINGS", fromSettings);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // newInstance always supplies arguments; mDevice is used without null checks further on,
        // so the fragment relies on being built that way.
        if (getArguments() != null)
        {
            mDevice = getArguments().getParcelable(PULSE_DEVICE);
            fromSettings = getArguments().getBoolean("FROM_SETTINGS");
        }

        // Watches connectivity changes for the whole life of the fragment; NetworkReceiver only
        // acts while the firmware file counts as downloading. Unregistered again in onDestroy.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkReceiver();
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_device_firmware_update, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.DEVICE_SETTINGS_FIRMWARE_UPDATE_NAVTITLE));

        downloadProgressView = (CircleProgressView) view.findViewById(R.id.downloadProgressView);
        pairProgressView = (CircleProgressView) view.findViewById(R.id.pairProgressView);
        // The pairing ring starts blank and unit-less; the FOTAReadyEvent handler gives it text
        // scaling and a unit once pairing begins.
        pairProgressView.setText("");
        pairProgressView.setUnitVisible(false);
        pairingLayout = view.findViewById(R.id.pairingLayout);
        downloadLayout = view.findViewById(R.id.downladLayout);
        updateTextView = (TextView) view.findViewById(R.id.updateTextView);
        topTextView = (TextView) view.findViewById(R.id.topTextView);

        successLayout = (ScrollView) view.findViewById(R.id.successLayout);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity().getApplicationContext());

        recyclerView.setLayoutManager(manager);

        logoView = (ImageView) view.findViewById(R.id.logoView);
        successDetailsTextView = (TextView) view.findViewById(R.id.successDetailsTextView);

        // Progress-phase views that firmwareUpdateFinished fades out.
        fadeOutViews.add(pairingLayout);
        fadeOutViews.add(downloadLayout);
        fadeOutViews.add(updateTextView);

        fadeOutViews.add(recyclerView);
        fadeOutViews.add(topTextView);

        // Finished-phase views that fade in after the fade-out; successView is appended to this
        // list further down.
        fadeInViews.add(logoView);
        fadeInViews.add(updateTextView);
        fadeInViews.add(successLayout);

        updateProgressView = (CircleProgressView) view.findViewById(R.id.updateProgressView);
        downloadProgressTextView = (TextView) view.findViewById(R.id.downloadProgressTextView);
        pairProgressTextView = (TextView) view.findViewById(R.id.pairingTextView);
        doneButton = (Button) view.findViewById(R.id.doneButton);

        // The done button only becomes visible at the end of the setup animation in fadeInViews.
        // With a GIF it opens the GIF onboarding step; without one it finishes the activity when
        // entered from settings, or else opens the play-pause onboarding step.
        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (hasGif)
                {
                    Intent intent = new Intent(getActivity(), OnboardingActivity.class);
                    intent.setAction("com.fendebex.pulse.ACTION_SETUP_FIRMWARE_GIF");
                    intent.putExtra("from_settings", fromSettings);
                    intent.putExtra("com.fendebex.pulse.DEVICES", mDevice);
                    // NEW_TASK together with CLEAR_TOP: if an OnboardingActivity already sits in
                    // the task, the activities above it are removed and it receives this intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // This put replaces the from_settings value set above with the flag from the
                    // hosting activity's own intent, which defaults to false when absent.
                    intent.putExtra("from_settings", getActivity().getIntent().getBooleanExtra("from_settings", false));
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                else
                {
                    if (fromSettings)
                    {
                        getActivity().finish();
                    }
                    else
                    {
                        Intent intent = new Intent(getActivity(), OnboardingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setAction("com.fendebex.pulse.ACTION_SETUP_PLAY_PAUSE");
                        intent.putExtra("com.fendebex.pulse.DEVICES", mDevice);
                        intent.putExtra("from_settings", getActivity().getIntent().getBooleanExtra("from_settings", false));
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            }
        });

        successView = (TextView) view.findViewById(R.id.successView);
        fadeInViews.add(successView);
        testButton = (Button) view.findViewById(R.id.testButton);

        // Jumps straight to the finished state, skipping every bootloader step; it drives the same
        // path as the real completion.
        testButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                firmwareUpdateFinished();
            }
        });

        // The listener only starts the update when a record arrives; a null record does nothing
        // and an internet error is only logged, leaving the screen in its initial state.
        FirmwareGetter firmwareGetter = new FirmwareGetter();
        firmwareGetter.setQueryListener(new FirmwareGetter.FirmwareQueryListener()
        {
            @Override
            public void onFirmwareQueried(ParseObject firmwareObject, int internetError)
            {
                if (firmwareObject != null)
                {
                    firmwareVersion = firmwareObject.getString("firmwareRevision");

                    String startString = getResources().getString(R.string.DEVICE_SETTINGS_FIRMWARE_UPDATE_IS_UP_TO_DATE_PART_1);
                    String endString = getResources().getString(R.string.DEVICE_SETTINGS_FIRMWARE_UPDATE_IS_UP_TO_DATE_PART_2);

                    // The version string sits between the two resource parts, forming the
                    // up-to-date message shown after success.
                    String successString = startString + firmwareVersion + endString;
                    successDetailsTextView.setText(successString);

                    ParseFile parseFile = firmwareObject.getParseFile("firmware");

                    // Stays empty unless the record asks for the GIF popup; the URL is only used
                    // on the hasGif path of startFirmwareUpdate.
                    String url = "";

                    hasGif = firmwareObject.getBoolean("showPopUpView");

                    if (hasGif)
                    {
                        url = firmwareObject.getString("gifURL");
                    }

                    // When the record has no description rows the recycler view gets no adapter
                    // and stays empty.
                    List featureList = firmwareObject.getList("firmwareDescriptionRows");

                    if (featureList != null)
                    {
                        adapter = new UpdateFeatureAdapter(getActivity(), featureList, false, null);
                        recyclerView.setAdapter(adapter);
                    }

                    startFirmwareUpdate(parseFile, url);
                }
            }

            @Override
            public void onInternetError()
            {
                SbLog.log(TAG, "Firmware - internetError");
            }
        });
        firmwareGetter.query(mDevice);

        // Registered here and unregistered in onDestroyView, so status broadcasts drive the state
        // machine only while the view exists.
        getActivity().registerReceiver(mGattOTAStatusReceiver, Utils.Companion.makeGattUpdateIntentFilter());

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // EventBus registration spans onResume to onPause; events posted while the fragment is
        // paused, including FOTAReadyEvent and FOTAErrorEvent, are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The check keeps unregister from being called when registration did not happen.
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // A host that does not implement the listener is reported through
        // Utils.throwClassCastException with this message.
        try
        {
            mListener = (OnFirmwareUpdateListener) getActivity();
        }
        catch (ClassCastException e)
        {
            Utils.throwClassCastException(getActivity(), "must implement OnFirmwareUpdateListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView()
    {
        // Cleared first so a delayed parse still pending from prepareFileWriting becomes a no-op.
        mHandlerFlag = false;
        getActivity().unregisterReceiver(mGattOTAStatusReceiver);
        // Only when a characteristic was found in getGattData are its notifications switched off
        // here.
        if (mOTACharacteristic != null)
        {
            String bootLoaderState = SharedPreferencesUtils.getString(getActivity(), "PREF_BOOTLOADER_STATE");
            if (bootLoaderState.equalsIgnoreCase("59"))
            {

            }
            stopBroadcastDataNotify(mOTACharacteristic);
        }
        // The host is told to disconnect the update link whenever the view goes away, whatever
        // stage the update had reached.
        mListener.onDisconnectFromFota(mDevice.getAddress());
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the registration in onCreate.
        if (receiver != null)
        {
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Resets the update ring to 0 with no text or unit, then fades each listed view from opaque to
     * transparent; all animators start together and run for 250 ms.
     */
    private void fadeOutViews()
    {
        updateProgressView.setTextSize(0);
        updateProgressView.setUnitVisible(false);
        updateProgressView.setValue(0.0f);

        for (View view : fadeOutViews)
        {
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
            fadeOut.setDuration(250);
            fadeOut.start();
        }
    }

    /**
     * Shows the setting-up text and tints the ring, fades the finished views in, then drives a
     * timed ring animation before handing the device back to normal use.
     */
    private void fadeInViews()
    {
        updateTextView.setText(getResources().getString(R.string.DEVICE_STATUS_SETTING_UP));
        updateProgressView.setBarColor(Color.argb(255, 255, 110, 110));

        for (View view : fadeInViews)
        {
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
            fadeIn.setDuration(250);
            fadeIn.start();
        }

        // After 500 ms the ring fills from 0 to 100 over 14000 ms; the nested handler fires at
        // 14200 ms, 200 ms after that fill should have ended.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Delayed runnables can fire after the fragment was removed, so UI work is skipped
                // unless it is still added.
                if (isAdded())
                {
                    recyclerView.setVisibility(View.GONE);
                    // The listener is cleared before the purely visual fill so no progress
                    // callback reacts to it.
                    updateProgressView.setOnProgressChangedListener(null);
                    updateProgressView.setValue(0.0f);
                    updateProgressView.setValueAnimated(0.0f, 100.0f, 14000);

                    // Once the setup animation has run, let the user continue and reconnect the device.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Same guard for the second delay, which is long enough for the user
                            // to have left the screen.
                            if (isAdded())
                            {
                                updateProgressView.setValue(0.0f);
                                updateProgressView.setRimColor(Color.argb(255, 255, 255, 255));

                                doneButton.setEnabled(true);
                                doneButton.setVisibility(View.VISIBLE);
                                // Once the done button is available, the host is asked to
                                // reconnect the device in normal use.
                                mListener.onConnectRequested(mDevice);
                            }
                        }
                    }, 14200);
                }
            }
        }, 500);
    }

    /**
     * Downloads the firmware file in the background, unzips it, and asks the host to put the
     * device into update mode; 5000 ms later it asks the host to connect, starting the GIF
     * download at the same moment when the record asked for one.
     */
    private void startFirmwareUpdate(final ParseFile parseFile, final String url)
    {
        // Kept so stopFirmwareUpdate can cancel the transfer; stopFirmwareUpdate nulls it, and the
        // failure branch below checks it, so a failure arriving after a stop opens no second
        // dialog.
        _firmwareParseFile = parseFile;

        parseFile.getFileInBackground(new GetFileCallback()
        {
            @Override
            public void done(File file, ParseException e)
            {
                // Success needs both no exception and a file; anything else falls to the failure
                // branch.
                if (e == null && file != null)
                {
                    try
                    {
                        // The file is already local here, so the download ring just animates 0 to
                        // 100 in 300 ms; reaching the end starts the pairing spinner.
                        showDownloadProgress();

                        // unzip records the first extracted file in mCurrentFilePath, which
                        // prepareFileWriting later parses; a bad archive throws IOException into
                        // the catch below.
                        unzip(file, new File("/sdcard/Fendebex"));

                        // The mode switch is requested before the flag is set and before the
                        // delayed connect request below.
                        mListener.onChangeToFOTAMode(mDevice.getAddress());
                        justEnteredFotaMode = true;

                        if (hasGif)
                        {
                            // The connect request waits 5000 ms after the mode change request;
                            // isAdded guards against the fragment having gone meanwhile.
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (isAdded())
                                    {
                                        // The GIF download runs on an AsyncTask and writes into
                                        // the Fendebex folder on external storage.
                                        new DownloadFileFromURL().execute(url);

                                        mListener.onConnectToFota(mDevice);
                                    }
                                }
                            }, 5000);
                        }
                        else
                        {
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (isAdded())
                                    {
                                        mListener.onConnectToFota(mDevice);
                                    }
                                }
                            }, 5000);
                        }
                    }
                    catch (IOException e1)
                    {
                        // A bad archive is reported as an invalid image through FOTAErrorEvent,
                        // whose handler shows a dialog that leaves the screen.
                        SbLog.loge(TAG, "Firmware - IO exception while unzipping file " + e1.toString());
                        EventBus.getDefault().post(new FOTAErrorEvent(getResources().getString(R.string.BLUETOOTH_ERROR_FOTA_INVALID_IMAGE_TITLE),
                                getResources().getString(R.string.ota_alert_invalid_file)));
                    }
                }
                else if (_firmwareParseFile != null)
                {
                    // Failure with the transfer still registered cancels it and shows the stop
                    // dialog.
                    SbLog.loge(TAG, "Firmware - file fetch failed: " + e);
                    stopFirmwareUpdate();
                }
            }
        }, new ProgressCallback()
        {
            // Progress is only logged; the on-screen ring is driven by showDownloadProgress
            // instead.
            @Override
            public void done(Integer percentDone)
            {
                SbLog.log(TAG, "Firmware - percentDone: " + percentDone);
            }
        });
    }

    /**
     * Cancels any running file transfer and drops its handle, then shows a dialog whose OK leaves
     * the screen the same way exitThisFragment does.
     */
    private void stopFirmwareUpdate()
    {
        SbLog.log(TAG, "Firmware - stop");

        // The null check makes repeated stops harmless: only the first cancels, later ones just
        // show the dialog.
        if (_firmwareParseFile != null)
        {
            _firmwareParseFile.cancel();
            _firmwareParseFile = null;
        }

        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getContext());

        builder.setTitle("Download failed");
        builder.setMessage("No valid network found, canceling the upgrade");
        builder.autoDismiss(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (fromSettings)
                {
                    mListener.onDisconnectFromFota(mDevice.getAddress());
                    getActivity().finish();
                }
                else
                {
                    Intent intent = new Intent(getActivity(), OnboardingActivity.class);
                    intent.setAction("com.fendebex.pulse.ACTION_SETUP_CONNECT_PULSE");
                    intent.putExtra("from_settings", fromSettings);
                    intent.putExtra("com.fendebex.pulse.DEVICES", mDevice);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    getActivity().finish();
                }

            }
        });

        builder.create().show();
    }

    /**
     * Marks the download phase so NetworkReceiver may cancel, then animates the download ring; its
     * listener ends the phase once the animated value passes 99.
     */
    private void showDownloadProgress()
    {
        isDownloadingTheFirmwareFile = true;

        downloadProgressView.setOnProgressChangedListener(new CircleProgressView.OnProgressChangedListener()
        {
            @Override
            public void onProgressChanged(float downloadProgress)
            {
                SbLog.log(TAG, "Firmware - downloadProgress: " + downloadProgress);

                // Above 99 the download counts as complete: the text changes, the pairing spinner
                // starts, and network loss no longer stops the update.
                if (downloadProgress > 99.0f)
                {
                    downloadProgressTextView.setText(getResources().getString(R.string.DEVICE_SETTINGS_FIRMWARE_DOWNLOAD_COMPLETE));
                    showPairProgress();
                    isDownloadingTheFirmwareFile = false;
                }
            }
        });

        downloadProgressView.setValueAnimated(0, 100, 300);
    }

    /**
     * The pairing ring spins without a value until the FOTAReadyEvent handler gives it a
     * determinate animation.
     */
    private void showPairProgress()
    {
        pairProgressView.setUnitVisible(false);
        pairProgressView.spin();
    }

    /**
     * Switches notifications off for the characteristic through FOTAManager; counterpart of
     * prepareBroadcastDataNotify, called from onDestroyView.
     */
    void stopBroadcastDataNotify(BluetoothGattCharacteristic characteristic)
    {
        int charaProp = characteristic.getProperties();
        if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)
        {
            FOTAManager.setCharacteristicNotification(characteristic, false);
        }
    }

    /**
     * Reached from the exit-bootloader reply or the test button. Marks inTest, disconnects the
     * update link, fades out the progress views and, after 500 ms, when the 250 ms fade-out has
     * ended, fades in the finished views.
     */
    public void firmwareUpdateFinished()
    {
        SbLog.log(TAG, "Firmware - updateFinished");

        inTest = true;

        mListener.onDisconnectFromFota(mDevice.getAddress());
        fadeOutViews();

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                fadeInViews();
            }
        }, 500);
    }

    /**
     * Callbacks the host activity must implement; this fragment performs no connection work itself
     * and only requests it through these methods with the device or its address.
     */
    public interface OnFirmwareUpdateListener
    {
        void onChangeToFOTAMode(String address);

        void onDisconnectFromFota(String address);

        void onConnectToFota(PulseDevice device);

        void onConnectRequested(PulseDevice device);
    }

    /**
     * Checks connectivity on each change; only during the download phase does a missing network,
     * or one neither connected nor connecting, cancel the update.
     */
    public class NetworkReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            if (isDownloadingTheFirmwareFile)
            {
                boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();

                if (!isConnected)
                {
                    stopFirmwareUpdate();
                }
            }
        }
    }

    /**
     * Extracts every entry of the archive under targetLocation, creating directories as needed,
     * and copies each file entry through one shared 8192-byte buffer. An entry whose canonical
     * path leaves the target, such as one named "../x.bin", throws IOException before anything is
     * written for it.
     */
    public void unzip(File pathToFile, File targetLocation) throws IOException
    {
        SbLog.log(TAG, "Firmware - unzipping");

        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(pathToFile)));

        try
        {
            ZipEntry ze = null;

            byte[] buffer = new byte[8192];

            // The canonical target is computed once; comparing against it with a separator
            // appended keeps a sibling such as "/sdcard/FendebexOld" from passing the prefix test
            // for "/sdcard/Fendebex".
            String canonicalTarget = targetLocation.getCanonicalPath();

            while ((ze = zin.getNextEntry()) != null)
            {
                File path = new File(targetLocation, ze.getName());
                String canonicalPath = path.getCanonicalPath();
                if (!canonicalPath.equals(canonicalTarget)
                        && !canonicalPath.startsWith(canonicalTarget + File.separator))
                {
                    throw new IOException("Zip entry is outside of the target directory: " + ze.getName());
                }
                // Directory entries need themselves to exist, file entries need their parent; when
                // neither an existing directory nor mkdirs succeeds, FileNotFoundException ends
                // the extraction.
                File parentDirectory = null;
                if (ze.isDirectory())
                {
                    parentDirectory = path;
                }
                else
                {
                    parentDirectory = path.getParentFile();
                }

                if (!(parentDirectory.isDirectory() || parentDirectory.mkdirs()))
                {
                    throw new FileNotFoundException(
                            "Failed to ensure directory: " + parentDirectory.getAbsolutePath());
                }

                // Directory entries have no data to copy once their directory exists.
                if (ze.isDirectory())
                {
                    continue;
                }
                FileOutputStream fout = new FileOutputStream(path);

                try
                {
                    int n;
                    // ZipInputStream.read returns -1 at the end of the current entry, so this
                    // copies exactly one entry's bytes.
                    while ((n = zin.read(buffer)) != -1)
                    {
                        fout.write(buffer, 0, n);
                    }
                }
                finally
                {
                    // The first extracted file is the one that gets flashed.
                    if (mCurrentFilePath == null)
                    {
                        // Set inside finally, so even an entry whose copy failed becomes the path;
                        // the field is never reset, so a second unzip on the same instance keeps
                        // the first value.
                        mCurrentFilePath = path.getAbsolutePath();
                    }
                    fout.close();
                }
            }
        }
        finally
        {
            // The archive stream is closed even when an entry check or copy threw.
            zin.close();
            SbLog.log(TAG, "Firmware - unzip finished");
        }
    }

    /**
     * Resets the persisted row index and in-row offset to 0 so programming starts at the first
     * row, binds the command writer, reads the file header, then one second later reads the line
     * count and every data row.
     */
    private void prepareFileWriting()
    {
        SbLog.log(TAG, "Firmware - prepareFileWriting");

        SharedPreferencesUtils.setInt(getActivity(), "PREF_PROGRAM_ROW_NO", 0);
        SharedPreferencesUtils.setInt(getActivity(), "PREF_PROGRAM_ROW_START_POS", 0);

        // Without a characteristic mOtaFirmwareWrite stays as it was, and onFileReadProgressUpdate
        // logs instead of sending.
        if (mOTACharacteristic != null)
        {
            mOtaFirmwareWrite = new OTAFirmwareWrite(mOTACharacteristic);
        }

        try
        {
            // The reader reports progress back to this fragment through onFileReadProgressUpdate.
            final CustomFileReader customFileReader = new CustomFileReader(mCurrentFilePath);

            customFileReader.setFileReadStatusUpdater(this);
            String HeaderValues[] = customFileReader.analyseFileHeader();

            // Header array positions used here: 0 is the silicon ID, 1 the revision, 2 the
            // checksum type.
            mSiliconID = HeaderValues[0];
            mSiliconRev = HeaderValues[1];
            mCheckSumType = HeaderValues[2];

            SbLog.log(TAG, "Firmware - SiliconID: " + mSiliconID);
            SbLog.log(TAG, "Firmware - SiliconRev: " + mSiliconRev);
            SbLog.log(TAG, "Firmware - CheckSumType: " + mCheckSumType);

            // mHandlerFlag stops this delayed parse when the view was destroyed during the
            // one-second wait.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mHandlerFlag)
                    {
                        try
                        {
                            // getTotalLines runs before readDataLines so mTotalLines already holds
                            // the count when onFileReadProgressUpdate compares progress against
                            // it.
                            mTotalLines = customFileReader.getTotalLines();
                            mFlashRowList = customFileReader.readDataLines();
                        }

                        catch (IndexOutOfBoundsException e)
                        {
                            /** Unable to parse the given file.(bad row format)*/
                            SbLog.loge(TAG, "Firmware — INDEX OUT OF BOUNDS");
                            // These parse failures go to showErrorDialogMessage, which only turns
                            // the checksum-error message into an event, so here they are logged
                            // and no dialog appears.
                            showErrorDialogMessage(getResources().getString(R.string.ota_alert_invalid_file), true);
                        }
                        catch (NullPointerException e)
                        {
                            /** Unable to parse the given file.(bad row format)*/
                            SbLog.loge(TAG, "Firmware — INVALID FILE");
                            showErrorDialogMessage(getResources().getString(R.string.ota_alert_invalid_file), true);
                        }
                    }

                }
            }, 1000);

        }
        catch (IndexOutOfBoundsException e)
        {
            /** Unable to parse the given file.(bad row format)*/
            SbLog.loge(TAG, "Firmware — INVALID FILE IndexOutOfBoundsException");
            showErrorDialogMessage(getResources().getString(R.string.ota_alert_invalid_file), true);
        }

    }

    /**
     * Logs every message it receives; only the checksum-error string is turned into an
     * invalid-image FOTAErrorEvent and a non-fatal cloud report, so other messages never open a
     * dialog.
     */
    void showErrorDialogMessage(String message, boolean isFileType)
    {
        SbLog.loge(TAG, "Firmware error: " + message);

        if (message.equals(getActivity().getResources().getString(R.string.alert_message_checksum_error)))
        {
            String title = getActivity().getResources().getString(R.string.BLUETOOTH_ERROR_FOTA_INVALID_IMAGE_TITLE);
            String message2 = getActivity().getResources().getString(R.string.BLUETOOTH_ERROR_FOTA_INVALID_IMAGE_MESSAGE);

            SbLog.logToCloudNonFatalIssue("The checksum do not match");

            EventBus.getDefault().post(new FOTAErrorEvent(title, message2));
        }
    }

    /**
     * Called by the file reader as it reads lines; only the update whose value equals mTotalLines
     * starts the bootloader sequence.
     */
    @Override
    public void onFileReadProgressUpdate(int progressData)
    {
        SbLog.log(TAG, "Firmware - reading file line: " + progressData);
        if (mTotalLines == progressData)
        {
            if (mOTACharacteristic != null)
            {
                SbLog.log(TAG, "Firmware " + getActivity().getResources().getText(R.string.ota_file_read_complete));
                // The state is stored before the enter-bootloader command is sent, so even an
                // immediate reply is handled by the matching branch of mGattOTAStatusReceiver.
                SharedPreferencesUtils.setString(getActivity(), "PREF_BOOTLOADER_STATE", "56");
                mFileUpgradeStarted = true;
                mOtaFirmwareWrite.OTAEnterBootLoaderCmd(mCheckSumType);
                SbLog.log(TAG, "Firmware " + getActivity().getResources().getText(R.string.ota_enter_bootloader));
            }
            else
            {
                SbLog.loge(TAG, "Firmware - mOtacharacteristic is null");
            }
        }
    }

    /**
     * Scans the service's characteristics for the fixed UUID, stores the match and enables its
     * notifications; every other characteristic logs a not-found line, and if several matched, the
     * last one wins.
     */
    void getGattData()
    {
        List<BluetoothGattCharacteristic> gattCharacteristics = mService.getCharacteristics();

        for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
        {
            if (gattCharacteristic.getUuid().toString().equalsIgnoreCase("00060001-f8ce-11e4-abf4-0002a5d5c51b"))
            {
                mOTACharacteristic = gattCharacteristic;
                prepareBroadcastDataNotify(gattCharacteristic);
                SbLog.log(TAG, "Firmware - OTTA found");
            }
            else
            {
                SbLog.loge(TAG, "Firmware - OTTA not found");
            }
        }
    }

    /**
     * Enables notifications on the characteristic through FOTAManager; called from getGattData on
     * the match.
     */
    void prepareBroadcastDataNotify(BluetoothGattCharacteristic characteristic)
    {
        int charaProp = characteristic.getProperties();
        if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)
        {
            FOTAManager.setCharacteristicNotification(characteristic, true);
        }
    }

    /**
     * Drives the bootloader state machine: each OTA status answer triggers the next command.
     */
    private final BroadcastReceiver mGattOTAStatusReceiver = new BroadcastReceiver()
    {
        // Each branch reads the state stored by whichever step sent the previous command, checks
        // the reply's extras, sends the next command and stores the state its reply will be
        // handled under. Replies missing the expected extras or status leave the state unchanged,
        // so the sequence waits.
        @Override
        public void onReceive(final Context context, Intent intent)
        {
            // Locks on the receiver object itself so two deliveries never run the state machine at
            // the same time.
            synchronized (this)
            {
                String bootLoaderState = SharedPreferencesUtils.getString(getActivity(), "PREF_BOOTLOADER_STATE");
                final String action = intent.getAction();
                final Bundle extras = intent.getExtras();
                // Only the update status action drives the machine; bond-state changes are checked
                // separately further down.
                if ("com.example.bluetooth.le.ACTION_OTA_STATUS".equals(action))
                {
                    if (bootLoaderState.equalsIgnoreCase("56"))
                    {
                        // The device's silicon ID and revision must both match the file header,
                        // compared without case; on mismatch nothing is sent and the sequence
                        // stops here.
                        if (extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_SILICON_ID") && extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_SILICON_REV"))
                        {
                            String mBundleSiliconID = extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_SILICON_ID");
                            String mBundleSiliconRev = extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_SILICON_REV");

                            if (mBundleSiliconID.equalsIgnoreCase(mSiliconID) && mBundleSiliconRev.equalsIgnoreCase(mSiliconRev))
                            {
                                // The first row's array ID is persisted so writeProgrammableData
                                // can tell when a later row moves to another array; the ID goes
                                // out as a single byte, so length is 1.
                                byte[] hexArrayID = {(byte) mFlashRowList.get(0).mArrayId};
                                SharedPreferencesUtils.setInt(getActivity(), "PREF_EXTRA_ARRAY_ID", hexArrayID[0]);
                                int length = hexArrayID.length;

                                mOtaFirmwareWrite.OTAGetFlashSizeCmd(hexArrayID, mCheckSumType, length);
                                SharedPreferencesUtils.setString(getActivity(), "PREF_BOOTLOADER_STATE", "50");
                            }
                        }

                    }
                    else if (bootLoaderState.equalsIgnoreCase("50"))
                    {

                        // Stores the row range from the flash-size reply, then starts or resumes
                        // writing at the persisted row. The branch is also reached when
                        // writeProgrammableData requests a new array's size in the middle of a
                        // run.
                        if (extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_START_ROW") && extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_END_ROW"))
                        {
                            mStartRow = Integer.parseInt(extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_START_ROW"));
                            mEndRow = Integer.parseInt(extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_END_ROW"));
                        }

                        int rownumber = SharedPreferencesUtils.getInt(getActivity(), "PREF_PROGRAM_ROW_NO", 0);
                        writeProgrammableData(rownumber);
                    }
                    else if (bootLoaderState.equalsIgnoreCase("55"))
                    {

                        // A chunk reply of "00" sends the rest of the same row from the persisted
                        // offset; any other status leaves the sequence waiting.
                        if (extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_SEND_DATA_ROW_STATUS"))
                        {
                            String status = extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_SEND_DATA_ROW_STATUS");
                            if (status.equalsIgnoreCase("00"))
                            {
                                int rownumber = SharedPreferencesUtils.getInt(getActivity(), "PREF_PROGRAM_ROW_NO", 0);
                                writeProgrammableData(rownumber);
                            }
                        }
                    }
                    else if (bootLoaderState.equalsIgnoreCase("57"))
                    {
                        // After a row-program command succeeds, asks the device to verify that
                        // same row, whose number is still the persisted one.
                        if (extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_PROGRAM_ROW_STATUS"))
                        {

                            String status = extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_PROGRAM_ROW_STATUS");

                            if (status.equalsIgnoreCase("00"))
                            {

                                int rownumber = SharedPreferencesUtils.getInt(getActivity(), "PREF_PROGRAM_ROW_NO", 0);
                                OTAFlashRowModel otaFlashRowModel = mFlashRowList.get(rownumber);

                                // mRowNo is a hex string whose first two and next two characters
                                // give the two row-number bytes; "0A1F" gives 10 and 31.
                                long RowNumber = Long.parseLong(otaFlashRowModel.mRowNo.substring(0, 2), 16);
                                long RowNumber1 = Long.parseLong(otaFlashRowModel.mRowNo.substring(2, 4), 16);
                                mOtaFirmwareWrite.OTAVerifyRowCmd(RowNumber, RowNumber1, otaFlashRowModel, mCheckSumType);
                                SharedPreferencesUtils.setString(getActivity(), "PREF_BOOTLOADER_STATE", "58");

                            }
                        }
                    }
                    else if (bootLoaderState.equalsIgnoreCase("58"))
                    {
                        // Recomputes the verify-row checksum locally from six bytes and compares
                        // its last two hex digits with the value the device returned.
                        if (extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_ROW_STATUS") && extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_ROW_CHECKSUM"))
                        {
                            String rowStatus = extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_ROW_STATUS");
                            String rowCheckSum = extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_ROW_CHECKSUM");

                            if (rowStatus.equalsIgnoreCase("00"))
                            {
                                int rownumber = SharedPreferencesUtils.getInt(getActivity(), "PREF_PROGRAM_ROW_NO", 0);

                                OTAFlashRowModel otaFlashRowModel = mFlashRowList.get(rownumber);
                                long RowNumber = Long.parseLong(otaFlashRowModel.mRowNo.substring(0, 2), 16);
                                long RowNumber1 = Long.parseLong(otaFlashRowModel.mRowNo.substring(2, 4), 16);
                                // Layout: row checksum, array ID, the two row-number bytes, then
                                // the data length low byte first; mDataLength 300 (0x012C) gives
                                // 0x2C then 0x01.
                                byte CommandId = (byte) otaFlashRowModel.mRowCheckSum;
                                int CommandSize = 6;
                                byte[] values = new byte[6];
                                values[0] = (byte) CommandId;
                                values[1] = (byte) otaFlashRowModel.mArrayId;
                                values[2] = (byte) RowNumber;
                                values[3] = (byte) RowNumber1;
                                values[4] = (byte) otaFlashRowModel.mDataLength;
                                values[5] = (byte) (otaFlashRowModel.mDataLength >> 8);
                                int data = BootLoaderUtils.calculateCheckSumVerifyRow(CommandSize, values);
                                String checkSum = Integer.toHexString(data);
                                String calCheckSum = "";

                                // Keeps the last two hex digits or pads one digit with a zero:
                                // 0x1A3 gives "1a3" and then "a3", while 0x7 gives "07".
                                int size = checkSum.length();
                                if (size >= 2)
                                {
                                    calCheckSum = checkSum.substring(size - 2, size);
                                }
                                else
                                {
                                    calCheckSum = "0" + checkSum;
                                }

                                // A mismatch sends the checksum-error message, which becomes an
                                // invalid-image event and a dialog that leaves the screen.
                                if (calCheckSum.equalsIgnoreCase(rowCheckSum))
                                {
                                    rownumber = rownumber + 1;

                                    // Progress counts verified rows; with 12 rows, the third
                                    // verified row gives 25 percent.
                                    showProgress(mProgressBarPosition, rownumber, mFlashRowList.size());

                                    // Exactly one of these two blocks runs: below the row count
                                    // the next row is written from offset 0; equal to it, the
                                    // whole image is done.
                                    if (rownumber < mFlashRowList.size())
                                    {

                                        SharedPreferencesUtils.setInt(getActivity(), "PREF_PROGRAM_ROW_NO", rownumber);
                                        SharedPreferencesUtils.setInt(getActivity(), "PREF_PROGRAM_ROW_START_POS", 0);
                                        writeProgrammableData(rownumber);
                                    }

                                    // Index and offset are reset before the final whole-image
                                    // checksum command, whose reply is handled under state 49.
                                    if (rownumber == mFlashRowList.size())
                                    {
                                        SharedPreferencesUtils.setInt(getActivity(), "PREF_PROGRAM_ROW_NO", 0);
                                        SharedPreferencesUtils.setInt(getActivity(), "PREF_PROGRAM_ROW_START_POS", 0);
                                        SharedPreferencesUtils.setString(getActivity(), "PREF_BOOTLOADER_STATE", "49");
                                        mOtaFirmwareWrite.OTAVerifyCheckSumCmd(mCheckSumType);
                                    }

                                }
                                else
                                {
                                    showErrorDialogMessage(getActivity().getResources().getString(R.string.alert_message_checksum_error),
                                            false);
                                }
                            }
                        }

                    }
                    else if (bootLoaderState.equalsIgnoreCase("49"))
                    {
                        if (extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_CHECKSUM_STATUS"))
                        {
                            String verifyChecksumStatus = extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_CHECKSUM_STATUS");

                            // Only a reply of "01" leads to the exit-bootloader command; any other
                            // value leaves the sequence waiting.
                            if (verifyChecksumStatus.equalsIgnoreCase("01"))
                            {
                                mOtaFirmwareWrite.OTAExitBootloaderCmd(mCheckSumType);
                                SharedPreferencesUtils.setString(getActivity(), "PREF_BOOTLOADER_STATE",
                                        "59");
                            }

                        }

                    }
                    else if (bootLoaderState.equalsIgnoreCase("59"))
                    {
                        // In this state any status broadcast finishes the update, whatever the
                        // exit extra holds or whether it is present at all.
                        if (extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_EXIT_BOOTLOADER"))
                        {
                            extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_EXIT_BOOTLOADER");
                        }

                        firmwareUpdateFinished();
                        mFileUpgradeStarted = false;
                    }

                    // The error extra is checked on every status broadcast in any state; its
                    // prefixed message goes to showErrorDialogMessage, which only logs it.
                    if (extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_ERROR_OTA"))
                    {
                        String getOTAErrorData = extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_ERROR_OTA");
                        showErrorDialogMessage(getActivity().getResources().getString(R.string.alert_message_ota_error) + getOTAErrorData,
                                false);
                    }
                }

                if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
                {
                    if (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR) == BluetoothDevice.BOND_BONDING)
                    {

                    }
                }

            }
        }
    };

    /**
     * Sends the next command for one row. A row on an array other than the persisted one first
     * triggers a flash-size request under state 50, whose reply re-enters here. Otherwise the row
     * must lie in the reported range and its remaining bytes are sent either in one final
     * program-row command or as a 133-byte chunk.
     */
    private void writeProgrammableData(int rownumber)
    {

        // Offset within the row's data already sent in earlier chunks; 0 for a fresh row.
        int mPreviousDataPos = SharedPreferencesUtils.getInt(getActivity(), "PREF_PROGRAM_ROW_START_POS", 0);
        OTAFlashRowModel otaFlashRowModel = mFlashRowList.get(rownumber);

        if (otaFlashRowModel.mArrayId != SharedPreferencesUtils.getInt(getActivity(), "PREF_EXTRA_ARRAY_ID", 0))
        {
            SharedPreferencesUtils.setInt(getActivity(), "PREF_EXTRA_ARRAY_ID", otaFlashRowModel.mArrayId);
            byte[] hexArrayID = {(byte) otaFlashRowModel.mArrayId};
            int length = hexArrayID.length;

            mOtaFirmwareWrite.OTAGetFlashSizeCmd(hexArrayID, mCheckSumType, length);
            SharedPreferencesUtils.setString(getActivity(), "PREF_BOOTLOADER_STATE", "50");
        }
        else
        {

            // The whole row string parsed as one hex number is what the range check uses; "0A1F"
            // gives 2591.
            int rowNo = Integer.parseInt(otaFlashRowModel.mRowNo, 16);
            if (mStartRow <= rowNo && rowNo <= mEndRow)
            {
                // With 300 bytes at offset 0: 300 is above 133, so a 133-byte chunk goes out and
                // the offset becomes 133; then another, reaching 266; then the remaining 34 go out
                // in the final command.
                boolean hasValueToSend = checkProgramRowCommandToSend(otaFlashRowModel.mDataLength - mPreviousDataPos);

                if (hasValueToSend)
                {
                    long RowNumber = Long.parseLong(otaFlashRowModel.mRowNo.substring(0, 2), 16);
                    long RowNumber1 = Long.parseLong(otaFlashRowModel.mRowNo.substring(2, 4), 16);

                    // The copy loop also stops at the end of mData, leaving trailing slots zero if
                    // mDataLength claims more bytes than mData holds.
                    int size = otaFlashRowModel.mDataLength - mPreviousDataPos;
                    byte[] commandData = new byte[size];
                    int counter = 0;
                    while ((counter < size) && (mPreviousDataPos < otaFlashRowModel.mData.length))
                    {
                        commandData[counter] = otaFlashRowModel.mData[mPreviousDataPos];
                        mPreviousDataPos++;
                        counter++;
                    }

                    mOtaFirmwareWrite.OTAProgramRowCmd(RowNumber, RowNumber1, otaFlashRowModel.mArrayId, commandData, mCheckSumType);
                    // The final command's reply is handled under state 57, and the offset is reset
                    // for the next row.
                    SharedPreferencesUtils.setString(getActivity(), "PREF_BOOTLOADER_STATE", "57");
                    SharedPreferencesUtils.setInt(getActivity(), "PREF_PROGRAM_ROW_START_POS", 0);

                }
                else
                {

                    // Chunks always use a 133-byte buffer; the copy stops early only at the end of
                    // mData.
                    byte[] commandData = new byte[133];
                    int counter = 0;

                    while ((counter < 133) && (mPreviousDataPos < otaFlashRowModel.mData.length))
                    {
                        commandData[counter] = otaFlashRowModel.mData[mPreviousDataPos];
                        mPreviousDataPos++;
                        counter++;
                    }
                    mOtaFirmwareWrite.OTAProgramRowSendDataCmd(commandData, mCheckSumType);
                    SharedPreferencesUtils.setString(getActivity(), "PREF_BOOTLOADER_STATE", "55");
                    // The persisted offset lets the next call, triggered by the chunk reply under
                    // state 55, continue where this chunk ended.
                    SharedPreferencesUtils.setInt(getActivity(), "PREF_PROGRAM_ROW_START_POS", mPreviousDataPos);

                }
            }
            else
            {
                showErrorDialogMessage(getActivity().getResources().getString(R.string.alert_message_row_out_of_bounds_error), true);
            }

        }
    }

    /**
     * True when the remainder fits in one final command: 133 gives true, 134 gives false.
     */
    private boolean checkProgramRowCommandToSend(int size)
    {
        if (size <= 133)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Subscribe
    public void onEvent(DevicesEvent devicesEvent)
    {
        // A device missing from the event's map marks the update mode as entered; nothing else
        // reacts to the event.
        if (devicesEvent.devices.get(mDevice.getAddress()) == null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!justEnteredFotaMode)
                    {
                        justEnteredFotaMode = true;
                    }
                }
            });
        }
    }

    @Subscribe
    public void onEvent(FOTAReadyEvent event)
    {
        // The service is stored in a static field; a null service is treated as a failed
        // connection.
        mService = event.getService();

        if (mService != null)
        {

            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The Handler is created inside runOnUiThread, so it binds to the main looper;
                    // the 2000 ms wait and the UI work then both run on the main thread.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (isAdded())
                            {
                                pairProgressTextView.setText(getResources().getString(R.string.DEVICE_FIRMWARE_UPDATE_PAIRING));
                                pairProgressView.setAutoTextSize(true);
                                pairProgressView.setTextScale(1.0f);
                                pairProgressView.setUnitVisible(true);
                                pairProgressView.setValueAnimated(0, 100, 300);

                                // The characteristic must be found before updateGUI, because
                                // prepareFileWriting only creates the command writer when it
                                // exists.
                                getGattData();
                                updateGUI();
                            }
                        }
                    }, 2000);
                }
            });
        }
        else
        {
            // A null service is logged to the cloud and reported through FOTAErrorEvent, which
            // shows a dialog and leaves the screen.
            SbLog.logToCloudException(TAG, "Firmware — no pairing, service is null");
            EventBus.getDefault().post(new FOTAErrorEvent(getContext().getResources().getString(R.string.BLUETOOTH_ERROR_SERVICE_NOT_FOUND_TITLE),
                   getContext().getResources().getString(R.string.BLUETOOTH_ERROR_FOTA_SERVICE_NOT_FOUND_MESSAGE_PART_1)));
        }

    }

    /**
     * Sets the unused-in-view position to 1 and runs prepareFileWriting, sending any exception to
     * the cloud log and to showErrorDialogMessage.
     */
    private void updateGUI()
    {
        mProgressBarPosition = 1;
        try
        {
            prepareFileWriting();
        }
        catch (Exception e)
        {
            SbLog.logToCloud(e);
            showErrorDialogMessage(getResources().getString(R.string.ota_alert_invalid_file), true);
        }
    }

    /**
     * Shows an error dialog whose acknowledge button leaves the screen; errors arriving after
     * progress reaches 100 are ignored.
     */
    @Subscribe
    public void onEvent(FOTAErrorEvent event)
    {
        if (FOTAProgress < 100.00)
        {
            String title = event.getErrorTitle();
            String message = event.getErrorMessage();

            // A missing title or message is filled with a default resource string before logging
            // and display.
            if (event.getErrorTitle() == null)
            {
                title = getContext().getResources().getString(R.string
                        .BLUETOOTH_ERROR_FOTA_GENERAL_CONNECTION_TITLE);
            }

            if (event.getErrorMessage() == null)
            {
                message = getContext().getResources().getString(R.string
                        .BLUETOOTH_ERROR_SERVICE_NOT_FOUND_TITLE);
            }

            SbLog.logToCloudException(TAG,
                    "message: " + message + "title: " + title);

            final String errorTitle = title;
            final String errorMessage = message;

            // The event may be posted from a background thread, so the dialog is built on the UI
            // thread.
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getContext());

                    builder.setTitle(errorTitle);
                    builder.setMessage(errorMessage);
                    builder.autoDismiss(true);
                    builder.setPositiveButton(R.string.GENERAL_ACKNOWLEDGE, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            exitThisFragment();
                        }
                    });

                    builder.create().show();
                }
            });
        }
    }

    /**
     * Converts verified rows into a percentage, for example 3 of 12 rows gives 25.0; the ring only
     * follows it before the finish animation starts.
     */
    public void showProgress(int programRowIndex, int numRowsProgrammed, int totalProgramRow)
    {
        FOTAProgress = (numRowsProgrammed * 100.0f) / totalProgramRow;
        SbLog.log(TAG, "Firmware — showProgress: " + FOTAProgress);

        if (!inTest)
        {
            updateProgressView.setValue(FOTAProgress);
        }
    }

    /**
     * Asks the user to confirm cancelling; only the affirmative button leaves through
     * exitThisFragment, and the decline button just dismisses.
     */
    public void onBack()
    {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.DEVICE_SETTINGS_FIRMWARE_ALERT_TITLE_CANCEL_UPDATE));
        builder.setMessage(getResources().getString(R.string.CANCEL_UPGRADE_DESCRIPTION));
        builder.autoDismiss(true);
        builder.setPositiveButton(R.string.DEVICE_FIRMWARE_ALERT_CANCEL_UPDATE_AFFIRMATIVE, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                exitThisFragment();
            }
        });

        builder.setNegativeButton(R.string.DEVICE_FIRMWARE_ALERT_CANCEL_UPDATE_DECLINE, null);

        builder.create().show();
    }

    /**
     * From settings the update link is dropped and the activity finishes; otherwise the onboarding
     * connect step opens with a backward slide and this activity finishes.
     */
    private void exitThisFragment()
    {
        if (fromSettings)
        {
            mListener.onDisconnectFromFota(mDevice.getAddress());
            getActivity().finish();
        }
        else
        {
            Intent intent = new Intent(getActivity(), OnboardingActivity.class);
            intent.setAction("com.fendebex.pulse.ACTION_SETUP_CONNECT_PULSE");
            intent.putExtra("from_settings", fromSettings);
            intent.putExtra("com.fendebex.pulse.DEVICES", mDevice);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            getActivity().finish();
        }
    }

    /**
     * Saves the file at the given URL as firmware.gif in the Fendebex folder on external storage;
     * every failure is only logged.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url)
        {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try
            {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();

                // The content length is the denominator of the percentage published in the loop
                // below.
                int lenghtOfFile = conection.getContentLength();

                input = new BufferedInputStream(url.openStream(),
                        8192);

                output = new FileOutputStream(Environment
                        .getExternalStorageDirectory().toString()
                        + "/Fendebex/firmware.gif");

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1)
                {
                    total += count;

                    // The percentage is computed in long arithmetic; 512 of 2048 bytes gives 25.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    output.write(data, 0, count);
                }

                output.flush();

                output.close();
                input.close();
            }
            catch (Exception e)
            {
                SbLog.loge("an error has occured while downloading GIF");
            }
            finally
            {
                // Streams closed after success are closed again here; closeQuietly swallows any
                // IOException from that second close or from a stream opened before a failure.
                closeQuietly(output);
                closeQuietly(input);
            }

            return null;
        }

        /**
         * Closes one stream if it is not null and ignores any IOException, so cleanup in finally
         * never throws.
         */
        private void closeQuietly(Closeable closeable)
        {
            if (closeable != null)
            {
                try
                {
                    closeable.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... progress)
        {

        }

        @Override
        protected void onPostExecute(String file_url)
        {

        }
    }
}
