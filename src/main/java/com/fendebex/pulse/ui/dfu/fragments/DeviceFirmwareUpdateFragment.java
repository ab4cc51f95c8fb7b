/*
 * Runs the firmware-update screen: it gets a firmware file, stores it for the device type, asks
 * the host activity to put the device into DFU mode, and then shows the transfer until a closing
 * animation enables the Done button. The file comes either from the DfuViewModel or from a
 * FirmwareDownloader query in onViewCreated, and is fetched with ParseFile.getFileInBackground.
 * Transfer percentage, speed, GIF URL and DfuStateEnum live in the view model as LiveData. This
 * fragment both observes those values and writes some of them, so the percentage observer pushes
 * the state forward and the state observer redraws labels. Any failure goes through
 * stopFirmwareDownloadAndExit, which sets DONE_FAILED and shows a dialog whose action leaves the
 * screen. onCreate registers a connectivity receiver and keeps the screen on, and onDestroy undoes
 * both.
 */
package com.fendebex.pulse.ui.dfu.fragments;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;

import com.parse.GetFileCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ProgressCallback;
import com.fendebex.bluetooth.dfu.events.DfuEventsHub;
import com.fendebex.commons.util.ContextUtils;
import com.fendebex.commons.util.FileUtils;
import com.fendebex.commons.util.RhythmUtilities;
import com.fendebex.commons.util.SbLog;
import com.fendebex.commons.util.SbNetworkStatusListener;
import com.fendebex.commons.util.SbNetworkStatusReceiver;
import com.fendebex.commons.util.SharedPreferencesUtils;
import com.fendebex.commons.util.StringUtils;
import com.fendebex.commons.util.VersionUtils;
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog;
import com.fendebex.devices.constants.SbDeviceType;
import com.fendebex.devices.events.DeviceEventHub;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.dfu.DfuViewModel;
import com.fendebex.pulse.ui.dfu.contracts.OnDfuInteractionListener;
import com.fendebex.pulse.ui.dfu.enums.DfuStateEnum;
import com.fendebex.pulse.ui.dfu.enums.DfuStepEnum;
import com.fendebex.pulse.ui.onboarding.OnboardingActivity;
import com.fendebex.pulse.utilities.FirmwareDownloader;
import com.fendebex.pulse.utilities.SbGifDownloader;
import com.fendebex.pulse.utilities.SimpleAnimationUtils;
import com.fendebex.pulse.utilities.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The host activity is cast to OnDfuInteractionListener in onAttach and receives the DFU-mode,
 * disconnect and reconnect requests. The network hooks isPerformingNetworkCall and
 * stopNetworkingOperations are overrides that report and cancel the firmware fetch.
 */
public class DeviceFirmwareUpdateFragment extends BaseDfuFragment implements SbNetworkStatusListener {
    private static final String TAG = "DeviceFirmwareUpdateFragment";

    /**
     * Set by the first call to showErrorDialogMessage and never cleared in this class, so later
     * messages are only logged.
     */
    private boolean isErrorDialogVisible = false;

    private OnDfuInteractionListener listener;
    private TextView descriptionTextView;
    private TextView progressTextView;
    private TextView progressSpeedTextView;
    private TextView downloadProgressTextView;
    private ProgressBar progressBar;
    private TextView loadingTextView;
    private RecyclerView recyclerView;
    private CircleProgressView downloadProgressView;
    CircleProgressView pairProgressView;
    TextView pairProgressTextView;
    private CircleProgressView updateProgressView;
    private Button doneButton;

    private View topFirmwareContainerView;

    /**
     * Holds the file whose background fetch is running, so stopFirmwareDownloadAndExit can cancel
     * it. Clearing it also stops the fetch callback from reporting the same failure a second time.
     */
    private ParseFile firmwareParseFile;

    /**
     * Set to true by startFirmwareUpdate and again when the device is missing from a
     * connected-devices snapshot.
     */
    private boolean justEnteredDfuMode = false;
    /**
     * Returned by isPerformingNetworkCall. It is true from the start of the download-ring
     * animation until that animation passes 99.
     */
    private boolean isDownloadingTheFirmwareFile = false;
    /**
     * Becomes true in firmwareUpdateFinished. After that, percentage updates still change the
     * label but no longer move updateProgressView or progressBar, so the closing animation owns
     * the ring.
     */
    private boolean isInTestMode = false;

    private String gifUrl = "";
    /**
     * Last percentage received. It is seeded from the view model and shown in the progress label.
     */
    private int transmissionPercentage = 0;

    /**
     * onCreate assigns a fresh instance before registering it, and onDestroy unregisters whatever
     * this field holds at that time.
     */
    private SbNetworkStatusReceiver networkReceiver = new SbNetworkStatusReceiver(this);

    /**
     * Filled in onCreateView. The closing sequence fades these views to transparent and fades the
     * views in the next list in. The views stay in the layout; only their alpha changes.
     */
    private ArrayList<View> fadeOutViews = new ArrayList<>();
    /**
     * Always gets the logo, success layout and success text. It gets updateProgressView only for
     * Core, Core2 and Spark devices.
     */
    private ArrayList<View> fadeInViews = new ArrayList<>();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DeviceFirmwareUpdateFragment() {
    }

    /**
     * The keep-screen-on flag holds the display on during the transfer. If there is no activity
     * yet, neither the receiver nor the flag is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new SbNetworkStatusReceiver(this);

        if (getActivity() != null) {
            getActivity().registerReceiver(networkReceiver, filter);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Reads progressTextView at once through fadeInPercentageTextViewIfNeeded, so the views must
     * already be bound by onCreateView. The starting percentage is the current LiveData value, or
     * 0 when it holds nothing.
     */
    @Override
    public void subscribeToModel(DfuViewModel model) {
        super.subscribeToModel(model);
        this.transmissionPercentage = model.getTransmissionPercentage().getValue() != null ? model.getTransmissionPercentage().getValue() : 0;
        fadeInPercentageTextViewIfNeeded(this.transmissionPercentage);

        // Each percentage updates the label, updates the ring and bar unless isInTestMode is set,
        // and can move the state forward. For example, 42 while the state is null or declared
        // before TRANSFERRING_FILE sets TRANSFERRING_FILE. 100 sets DONE_SUCCEEDED unless it is
        // already that, and the state observer then calls firmwareUpdateFinished.
        model.getTransmissionPercentage().observe(this, percentage -> {
            SbLog.log(TAG, "showProgress: " + transmissionPercentage);
            transmissionPercentage = percentage;
            fadeInPercentageTextViewIfNeeded(percentage);
            progressTextView.setText(ContextUtils.getStringRes(getContext(), com.fendebex.commons.R.string.DFU_PROGRESS_LABEL) + " " + transmissionPercentage + "%");

            if (!isInTestMode) {
                if (updateProgressView != null) {
                    updateProgressView.setValue(percentage);
                }

                if (progressBar != null) {
                    // The animated setProgress(int, boolean) overload exists only from Nougat on.
                    // Older versions jump straight to the value.
                    if (VersionUtils.INSTANCE.isNougatOrUp()) {
                        progressBar.setProgress(Math.round(percentage), true);
                    } else {
                        progressBar.setProgress(Math.round(percentage));
                    }
                }
            }
            if (percentage > 0 && percentage < 100 && (model.getDfuState().getValue() == null || model.getDfuState().getValue().ordinal() < DfuStateEnum.TRANSFERRING_FILE.ordinal())) {
                model.getDfuState().setValue(DfuStateEnum.TRANSFERRING_FILE);
            } else if (percentage >= 100 && (model.getDfuState().getValue() == null || model.getDfuState().getValue().ordinal() != DfuStateEnum.DONE_SUCCEEDED.ordinal())) {
                model.getDfuState().setValue(DfuStateEnum.DONE_SUCCEEDED);
            }
        });

        // The speed is printed with one decimal place. The label fades in the first time the speed
        // goes above 0.1 kB/s.
        model.getTransmissionSpeed().observe(this, speed -> {
            progressSpeedTextView.setText(RhythmUtilities.getBpmWithOnlyOneDecimalPoint(speed) + " kB/s");
            fadeInSpeedTextViewIfNeeded(speed);
        });

        // Kept in sync so that startFirmwareUpdate hands the latest URL to SbGifDownloader. An
        // empty value is used until the model has one.
        this.gifUrl = model.getGifUrl().getValue() != null ? model.getGifUrl().getValue() : "";
        model.getGifUrl().observe(this, gifUrl -> this.gifUrl = gifUrl);

        // Maps each state to the text of loadingTextView. DOWNLOADING and DOWNLOADED leave the
        // text unchanged. DONE_SUCCEEDED also starts the closing sequence, and DONE_FAILED also
        // resets the percentage and speed labels to placeholders.
        model.getDfuState().observe(this, dfuStateEnum -> {
            Integer textRes = null;

            switch (dfuStateEnum) {
                case DOWNLOADING:
                    break;
                case DOWNLOADED:
                    break;
                case CHANGING_TO_DFU_MODE:
                    textRes = com.fendebex.commons.R.string.DFU_STATE_DESCRIPTION_ENABLING_DFU;
                    break;
                case CONNECTING_OR_BONDING:
                    textRes = com.fendebex.commons.R.string.DFU_STATE_DESCRIPTION_CONNECTING;
                    break;
                case CONNECTED_AND_BONDED:
                    textRes = com.fendebex.commons.R.string.DEVICE_STATUS_CONNECTED;
                    break;
                case STARTING:
                    textRes = com.fendebex.commons.R.string.DFU_STATE_DESCRIPTION_STARTING;
                    break;
                case TRANSFERRING_FILE:
                    textRes = com.fendebex.commons.R.string.DFU_STATE_DESCRIPTION_UPLOADING;
                    break;
                case FINISHING_UP:
                    textRes = com.fendebex.commons.R.string.DFU_STATE_DESCRIPTION_VALIDATING;
                    break;
                case DISCONNECTING_FROM_DFU:
                    textRes = com.fendebex.commons.R.string.DFU_STATE_DESCRIPTION_DISCONNECTING;
                    break;
                case DONE_SUCCEEDED:
                    textRes = com.fendebex.commons.R.string.DFU_STATE_DESCRIPTION_COMPLETED;
                    firmwareUpdateFinished();
                    break;
                case DONE_FAILED:
                    textRes = com.fendebex.commons.R.string.BLUETOOTH_ERROR_FOTA_TRANSMISSION_TITLE;
                    progressTextView.setText("--");
                    progressSpeedTextView.setText("0 kB/s");
            }
            if (textRes != null) {
                loadingTextView.setText(ContextUtils.getStringRes(getContext(), textRes));
            }
        });
    }

    /**
     * Besides binding views, this decides the layout by device type. Pulse uses the circular
     * download and pair rings, while Core, Core2 and Spark use the bar, the labels and a
     * description. A null or other device type keeps the layout as inflated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_device_firmware_update, container, false);

        // The Up arrow and the firmware title are set only when the host is an AppCompatActivity
        // with a support action bar.
        if(getActivity() != null && getActivity() instanceof  AppCompatActivity){
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            if (actionBar != null) { //Shouldn't be necessary
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(com.fendebex.commons.R.string.DEVICE_SETTINGS_MENU_ITEM_FIRMWARE);
            }
        }

        downloadProgressView = (CircleProgressView) rootView.findViewById(R.id.downloadProgressView);
        pairProgressView = (CircleProgressView) rootView.findViewById(R.id.pairProgressView);
        pairProgressView.setText("");
        pairProgressView.setUnitVisible(false);
        View pairingLayoutView = rootView.findViewById(R.id.pairingLayout);
        View downloadingLayoutView = rootView.findViewById(R.id.downladLayout);
        TextView topTextView = rootView.findViewById(R.id.topTextView);
        // Only a Pulse device gets its availability message rewritten, through
        // StringUtils.replaceIfContains with "10" and "30". Other types keep the layout's text.
        if (getViewModel().getDeviceToUpgrade().getValue() != null && getViewModel().getDeviceToUpgrade().getValue().sbDeviceType() == SbDeviceType.PULSE_DEVICE) {
            topTextView.setText(StringUtils.replaceIfContains(ContextUtils.getStringRes(getContext(), com.fendebex.commons.R.string.DEVICE_SETTINGS_FIRMWARE_UPDATE_MESSAGE_AVAILABILITY), "10", "30"));
        }
        ScrollView successLayoutView = rootView.findViewById(R.id.successLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ImageView logoView = rootView.findViewById(R.id.logoView);
        updateProgressView = rootView.findViewById(R.id.updateProgressView);
        downloadProgressTextView = rootView.findViewById(R.id.downloadProgressTextView);
        pairProgressTextView = rootView.findViewById(R.id.pairingTextView);
        View bottomRectangleView = rootView.findViewById(R.id.rectangle_at_the_bottom);
        topFirmwareContainerView = rootView.findViewById(R.id.rectangle_at_the_top);
        descriptionTextView = rootView.findViewById(R.id.descriveTextView);
        progressTextView = rootView.findViewById(R.id.progressTextView);
        progressSpeedTextView = rootView.findViewById(R.id.progressSpeedTextView);
        loadingTextView = rootView.findViewById(R.id.loadingTextView);
        progressBar = rootView.findViewById(R.id.progressBar);

        this.fadeOutViews.add(pairingLayoutView);
        this.fadeOutViews.add(downloadingLayoutView);
        this.fadeOutViews.add(recyclerView);
        this.fadeOutViews.add(topTextView);
        this.fadeOutViews.add(topFirmwareContainerView);
        this.fadeOutViews.add(bottomRectangleView);
        this.fadeOutViews.add(progressBar);
        this.fadeOutViews.add(descriptionTextView);
        this.fadeOutViews.add(downloadProgressTextView);
        this.fadeOutViews.add(loadingTextView);
        this.fadeOutViews.add(progressTextView);
        this.fadeOutViews.add(progressSpeedTextView);

        this.fadeInViews.add(logoView);
        this.fadeInViews.add(successLayoutView);

        // Starts hidden. fadeInPercentageTextViewIfNeeded reveals it once a percentage above 0
        // arrives.
        this.progressTextView.setVisibility(View.GONE);

        if (getDeviceToUpgrade() != null) {
            switch (getDeviceToUpgrade().sbDeviceType()) {
                case PULSE_DEVICE:
                    topFirmwareContainerView.setVisibility(View.GONE);
                    progressTextView.setVisibility(View.GONE);
                    progressSpeedTextView.setVisibility(View.GONE);
                    loadingTextView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    break;
                // For these types the ring is hidden during the transfer. It appears only as part
                // of the closing fade-in, because it is added to fadeInViews here.
                case CORE_DEVICE:
                case CORE2_DEVICE:
                case SPARK_DEVICE:
                    pairingLayoutView.setVisibility(View.GONE);
                    downloadingLayoutView.setVisibility(View.GONE);

                    this.updateProgressView.setVisibility(View.GONE);
                    this.descriptionTextView.setText(getViewModel().getFirmwareDescription());

                    this.fadeInViews.add(updateProgressView);
                    break;
            }
        }

        doneButton = rootView.findViewById(R.id.doneButton);
        // The button is enabled at the end of fadeInViews. A click first asks the host to
        // reconnect normally. It then opens onboarding at the GIF step if the model has a GIF,
        // closes the DFU flow when entered from settings, and otherwise opens onboarding at the
        // play/pause step.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null && getDeviceToUpgrade() != null) {
                    listener.onConnectAfterDfuRequested(getDeviceToUpgrade());
                } else {
                    SbLog.loge(TAG, "Can't request normal connection after DFU with null objects");
                }
                if (getViewModel().hasGifForDfu()) {
                    if (getActivity() != null) {

                        Intent intent = new Intent(getActivity(), OnboardingActivity.class);
                        intent.setAction("com.fendebex.pulse.ACTION_SETUP_FIRMWARE_GIF");
                        intent.putExtra("from_settings", getFromSettings());
                        intent.putExtra("com.fendebex.pulse.DEVICES", getDeviceToUpgrade());
                        // NEW_TASK with CLEAR_TOP makes an existing OnboardingActivity in the task
                        // come forward, with the activities above it closed, instead of being
                        // stacked again.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("from_settings", getFromSettings());

                        startActivity(intent);
                    }
                } else {

                    if (getFromSettings()) {
                        getViewModel().getCurrentStep().setValue(DfuStepEnum.STEP_DFU_CLOSE_ACTIVITY);
                    } else if (getActivity() != null) {

                        Intent intent = new Intent(getActivity(), OnboardingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setAction("com.fendebex.pulse.ACTION_SETUP_PLAY_PAUSE");
                        intent.putExtra("com.fendebex.pulse.DEVICES", getDeviceToUpgrade());
                        intent.putExtra("from_settings", getFromSettings());

                        startActivity(intent);
                    }

                }
            }
        });

        TextView successTextView = rootView.findViewById(R.id.successView);
        this.fadeInViews.add(successTextView);

        return rootView;
    }

    /**
     * There are two ways to start. If the model already holds both the firmware object and its
     * file, the update starts at once, either by downloading the file first or directly, as
     * shouldDownloadParseFile decides. Otherwise the firmware is queried for the device and the
     * state is set to DOWNLOADING before the query is sent.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ParseFile file = getViewModel().getFirmwareParseFile();

        if (getFirmwareParseObject() != null && file != null) {
            fillViewsWithData();
            if (getViewModel().shouldDownloadParseFile()) {
                downloadParseFileAndStartFirmwareUpdate(file);
            } else {
                startFirmwareUpdate();
            }
        } else {

            FirmwareDownloader downloader = new FirmwareDownloader();
            downloader.setQueryListener(new FirmwareDownloader.FirmwareQueryListener() {
                @Override
                public void onFirmwareQueried(ParseObject firmwareObject, int comparison) {
                    if (firmwareObject != null) {
                        getViewModel().getFirmwareParseObject().setValue(firmwareObject);
                        getViewModel().getFirmwareComparison().setValue(comparison);

                        fillViewsWithData();

                        // A GIF URL is taken only when the object's showPopUpView flag is true.
                        if (getFirmwareParseObject() != null && getFirmwareParseObject().getBoolean("showPopUpView")) {
                            getViewModel().getGifUrl().setValue(getFirmwareParseObject().getString("gifURL"));
                        }

                        ParseFile firmwareFile = getViewModel().getFirmwareParseFile();

                        if (firmwareFile != null) {
                            downloadParseFileAndStartFirmwareUpdate(firmwareFile);
                        }
                    }
                }

                @Override
                public void onInternetError(Exception e) {
                    SbLog.log(e);
                    stopFirmwareDownloadAndExit();
                }
            });

            getViewModel().getDfuState().setValue(DfuStateEnum.DOWNLOADING);
            downloader.query(getDeviceToUpgrade());

        }

        // The observation is tied to the view lifecycle, so snapshots stop arriving once the view
        // is destroyed.
        DeviceEventHub.observeConnectedDevicesSnapshot(getViewLifecycleOwner(), payload -> {

            onConnectedDevicesSnapshot(payload);

            return Unit.INSTANCE;
        });
    }

    /**
     * The change-log adapter needs an activity. Without one, the list stays empty.
     */
    private void fillViewsWithData() {
        if (getActivity() != null) {
            recyclerView.setAdapter(getViewModel().getChangeLogAdapter(getActivity()));
        }
    }

    /**
     * The host activity must implement OnDfuInteractionListener. If the cast fails, the error is
     * passed to Utils.throwClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnDfuInteractionListener) getActivity();
        } catch (ClassCastException e) {
            Utils.throwClassCastException(getActivity(), "must implement OnDfuInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Undoes what onCreate set up. The keep-screen-on flag stays when the shared preference
     * "screen_on" is true.
     */
    @Override
    public void onDestroy() {

        if (this.networkReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(this.networkReceiver);
        }

        if (getActivity() != null && !SharedPreferencesUtils.getBoolean(getContext(), "screen_on", false)) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        super.onDestroy();
    }

    @Override
    public boolean isPerformingNetworkCall() {
        return this.isDownloadingTheFirmwareFile;
    }

    /**
     * Fetches the file in the background, then stores it according to the device type and starts
     * the update. If unzipping throws an IOException, the fetch is treated as failed.
     */
    private void downloadParseFileAndStartFirmwareUpdate(ParseFile file) {
        this.firmwareParseFile = file;
        file.getFileInBackground(new GetFileCallback() {
            public void done(File firmwareFile, ParseException e) {
                if (e == null) {
                    if (firmwareFile != null) {
                        try {

                            // Plays a fixed 300 ms fill of the download ring. It does not follow
                            // the real byte progress, which only the ProgressCallback below logs.
                            animateDownloadProgress();

                            // File loaded - persist to internal storage
                            if (getDeviceToUpgrade() != null) {
                                switch (getDeviceToUpgrade().sbDeviceType()) {
                                    case PULSE_DEVICE:
                                        if (getActivity() == null) {
                                            SbLog.log(TAG, "Can't save Pulse zip file with a null activity");
                                            break;
                                        }
                                        String filesDirPath = getActivity().getFilesDir().getPath();
                                        // A Pulse firmware arrives as an archive. It is unzipped
                                        // into the app's files directory, and the path that unzip
                                        // returns is put into the model's filePath for the DFU
                                        // step.
                                        getViewModel().getFilePath().setValue(FileUtils.INSTANCE.unzip(firmwareFile, new File(filesDirPath)));
                                        break;
                                    case CORE_DEVICE:
                                    case CORE2_DEVICE:
                                    case SPARK_DEVICE:
                                        // Other devices keep the file under its own name. A
                                        // storage IOException is only logged, and the update is
                                        // still started.
                                        String nameOfTheFile = firmwareFile.getName();
                                        try {
                                            FileUtils.INSTANCE.storeFileInInternalStorage(getActivity(), firmwareFile, nameOfTheFile);
                                        } catch (IOException e1) {
                                            SbLog.loge(TAG, "⚠️ IO exception while saving file: " + e1);
                                        }
                                        break;
                                }
                            }

                            // Reached even when the device is null or the Pulse branch stopped for
                            // lack of an activity.
                            startFirmwareUpdate();
                        } catch (IOException e1) {
                            SbLog.loge(TAG, "⚠️ IO exception while unzipping file " + e1.toString());
                            stopFirmwareDownloadAndExit();
                        }
                    }
                }
                // Runs for an error or a null file, but only while firmwareParseFile is still set.
                // After stopFirmwareDownloadAndExit has cancelled and cleared it, the callback of
                // the cancelled fetch does not open a second dialog.
                if ((e != null || firmwareFile == null) && firmwareParseFile != null) {
                    SbLog.loge(TAG, "⚠️ Firmware file fetch failed: " + e);
                    stopFirmwareDownloadAndExit();
                }
            }
        }, new ProgressCallback() {
            public void done(Integer percentDone) {
                SbLog.log(TAG, "percentDone: " + percentDone);
            }
        });
    }

    /**
     * Needs both the device and the host listener to request DFU mode. Without them, only the flag
     * is set and the GIF download is still started.
     */
    private void startFirmwareUpdate() {
        if (getDeviceToUpgrade() != null && listener != null) {
            listener.onChangeToDfuMode(getDeviceToUpgrade().getMacAddress());
        }

        this.justEnteredDfuMode = true;
        if (getViewModel().hasGifForDfu()) {
            new SbGifDownloader().execute(gifUrl);
        }
    }

    /**
     * Called from the state observer when DONE_SUCCEEDED arrives. Looper.myLooper must return the
     * looper of the calling thread; requireNonNull throws on a thread that has none. Timeline:
     * fade-out starts at 0 ms, fade-in at 500 ms, the 14 s ring fill at 1000 ms, and the Done
     * button appears at about 15200 ms.
     */
    public void firmwareUpdateFinished() {
        SbLog.log(TAG, "✅ updateFinished");
        this.isInTestMode = true;
        if (getDeviceToUpgrade() != null && listener != null) {
            listener.onDisconnectFromDfu(getDeviceToUpgrade().getMacAddress());
        }
        fadeOutViews();
        new Handler(Objects.requireNonNull(Looper.myLooper())).postDelayed(this::fadeInViews, 500);
    }

    private void fadeOutViews() {

        // The ring is cleared of text, unit and value before fading, so the upload percentage does
        // not show during the success animation.
        this.updateProgressView.setTextSize(0);
        this.updateProgressView.setUnitVisible(false);
        this.updateProgressView.setValue(0);

        for (View v : fadeOutViews) {
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(v, View.ALPHA, 1f, 0f);
            fadeOut.setDuration(250);
            fadeOut.start();
        }
    }

    /**
     * The isAdded checks skip the delayed steps if the fragment was removed during the roughly 15
     * seconds they span.
     */
    private void fadeInViews() {

        if (getContext() != null) {
            this.updateProgressView.setBarColor(ContextCompat.getColor(getContext(), com.fendebex.commons.R.color.SBTeal));
        }

        for (View v : fadeInViews) {
            SimpleAnimationUtils.Companion.fadeIn(v, 250);
        }

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (isAdded()) {
                recyclerView.setVisibility(View.GONE);

                // Removes any earlier progress listener so this decorative fill cannot trigger
                // download-progress logic.
                updateProgressView.setOnProgressChangedListener(null);
                updateProgressView.setValue(0);
                // The ring fills from 0 to 100 over 14000 ms. The inner delay of 14200 ms runs 200
                // ms after that fill ends, then resets the ring to a white rim and reveals the
                // Done button.
                updateProgressView.setValueAnimated(0, 100, 14000);

                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (isAdded()) {
                        updateProgressView.setValue(0);
                        updateProgressView.setRimColor(Color.argb(255, 255, 255, 255));
                        doneButton.setEnabled(true);
                        SimpleAnimationUtils.Companion.fadeIn(doneButton, 250);
                    }
                }, 14200);
            }
        }, 500);
    }


    /**
     * Fades the label in only on the first positive percentage. For example, an emission of 1
     * reveals it, while 0 leaves it hidden, and later values do not fade it again.
     */
    private void fadeInPercentageTextViewIfNeeded(int percentage) {
        if (percentage > 0 && this.progressTextView.getVisibility() != View.VISIBLE) {
            SimpleAnimationUtils.Companion.fadeIn(progressTextView, 500);
        }
    }

    private void fadeInSpeedTextViewIfNeeded(float speed) {
        if (speed > 0.1 && this.progressSpeedTextView.getVisibility() != View.VISIBLE) {
            SimpleAnimationUtils.Companion.fadeIn(progressSpeedTextView, 500);
        }
    }

    /**
     * The ring's progress listener treats a value above 99 as the end of the download. It sets
     * DOWNLOADED, shows the completion text, starts the pair spinner and clears the network-call
     * flag. The isAdded check keeps it from touching resources after removal.
     */
    private void animateDownloadProgress() {
        this.isDownloadingTheFirmwareFile = true;
        downloadProgressView.setOnProgressChangedListener(progress -> {
            SbLog.log(TAG, "downloadProgress: " + progress);

            if (progress > 99 && isAdded()) {
                getViewModel().getDfuState().setValue(DfuStateEnum.DOWNLOADED);
                downloadProgressTextView.setText(getResources().getString(com.fendebex.commons.R.string.DEVICE_SETTINGS_FIRMWARE_DOWNLOAD_COMPLETE));
                showPairProgress();

                this.isDownloadingTheFirmwareFile = false;
            }
        });
        downloadProgressView.setValueAnimated(0, 100, 300);
    }

    /**
     * Spins without a value, because pairing progress has no measurable amount.
     */
    private void showPairProgress() {
        pairProgressView.setUnitVisible(false);
        pairProgressView.spin();
    }

    /**
     * Uses integer division, so 512 of 2048 gives 51200 / 2048 = 25. A total of 0 throws
     * ArithmeticException, and current * 100 overflows int once current exceeds 21474836.
     */
    public void showProgress(int current, int total) {
        getViewModel().getTransmissionPercentage().setValue((current * 100) / total);
    }

    /**
     * Every message is logged. Only the first call gets past the visibility flag. Of those, only
     * the checksum-error text is acted on: it is logged as a non-fatal issue and sent on as an
     * invalid-image error through DfuEventsHub, and no dialog is built here.
     */
    void showErrorDialogMessage(final String message, final boolean finish) {
        SbLog.loge(TAG, "☣️ Firmware error dialog: " + message);
        if (!isErrorDialogVisible) {
            isErrorDialogVisible = true;
            if (getActivity() != null && message.equals(getActivity().getResources().getString(com.fendebex.bluetooth.R.string.alert_message_checksum_error))) {
                SbLog.logToCloudNonFatalIssue("The checksum do not match");
                DfuEventsHub.emitDfuError(com.fendebex.commons.R.string.BLUETOOTH_ERROR_FOTA_INVALID_IMAGE_TITLE, com.fendebex.commons.R.string.BLUETOOTH_ERROR_FOTA_INVALID_IMAGE_MESSAGE);
            }
        }
    }

    /**
     * The snapshot map is keyed by MAC address. A missing entry for the device being updated sets
     * the DFU-mode flag on the UI thread.
     */
    private void onConnectedDevicesSnapshot(DeviceEventHub.ConnectedDevicesSnapshotPayload payload) {
        if (getDeviceToUpgrade() != null && payload.getDevices().get(getDeviceToUpgrade().getMacAddress()) == null && getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (!this.justEnteredDfuMode) {
                    this.justEnteredDfuMode = true;
                }
            });
        }
    }

    /**
     * Only the affirmative action is wired, and it leaves the screen. Choosing the other action
     * just closes the dialog and keeps the update running.
     */
    public void onBack() {
        if (getActivity() != null) {
            BasicMaterialDialog alertDialog = BasicMaterialDialog.Companion.getInstance(
                    getString(com.fendebex.commons.R.string.DEVICE_SETTINGS_FIRMWARE_ALERT_TITLE_CANCEL_UPDATE), getString(com.fendebex.commons.R.string.CANCEL_UPGRADE_DESCRIPTION),
                    null, getString(com.fendebex.commons.R.string.DEVICE_FIRMWARE_ALERT_CANCEL_UPDATE_AFFIRMATIVE), getString(com.fendebex.commons.R.string.DEVICE_FIRMWARE_ALERT_CANCEL_UPDATE_DECLINE), null
            );

            alertDialog.setAction1ClickListener(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    exitThisFragment();
                    return null;
                }
            });

            alertDialog.show(requireActivity().getSupportFragmentManager(), "onBack");
        }
    }

    /**
     * Settings flows and non-Pulse devices disconnect from DFU and close the flow. A Pulse device
     * reached from onboarding restarts onboarding at the connect step and finishes this activity.
     * If no device type can be found, the flow is closed and a warning is logged.
     */
    private void exitThisFragment() {

        // Falls back to the type stored in the view model when no device object is present.
        SbDeviceType deviceType = getDeviceToUpgrade() != null ? getDeviceToUpgrade().sbDeviceType() : getViewModel().getSbDeviceType();

        if (deviceType != null) {
            if (getFromSettings() || deviceType != SbDeviceType.PULSE_DEVICE) {
                if (listener != null && getDeviceToUpgrade() != null) {
                    listener.onDisconnectFromDfu(getDeviceToUpgrade().getMacAddress());
                }
                getViewModel().getCurrentStep().setValue(DfuStepEnum.STEP_DFU_CLOSE_ACTIVITY);
            } else {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), OnboardingActivity.class);
                    intent.setAction("com.fendebex.pulse.ACTION_SETUP_CONNECT_PULSE");
                    intent.putExtra("from_settings", getFromSettings());

                    startActivity(intent);

                    getActivity().finish();
                }
            }
        } else {
            SbLog.logw(TAG, "SbDeviceType is null at exitThisFragment function");
            getViewModel().getCurrentStep().setValue(DfuStepEnum.STEP_DFU_CLOSE_ACTIVITY);
        }
    }

    @Override
    public void stopNetworkingOperations() {
        this.stopFirmwareDownloadAndExit();
    }

    /**
     * The state is set to DONE_FAILED first, so the state observer resets the labels before the
     * dialog opens. The fetch is then cancelled and its reference cleared, so the fetch callback
     * cannot start this path again.
     */
    private void stopFirmwareDownloadAndExit() {

        this.getViewModel().getDfuState().setValue(DfuStateEnum.DONE_FAILED);

        SbLog.log(TAG, "stopFirmwareDownloadAndExit");
        if (this.firmwareParseFile != null) {
            firmwareParseFile.cancel();
            this.firmwareParseFile = null;
        }

        if (getActivity() != null) {
            BasicMaterialDialog alertDialog = BasicMaterialDialog.Companion.getInstance(
                    getString(com.fendebex.commons.R.string.BLUETOOTH_ERROR_FOTA_FETCH_FROM_CLOUD_TITLE), getString(com.fendebex.commons.R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET),
                    null, getString(com.fendebex.commons.R.string.GENERAL_ACKNOWLEDGE), null, null
            );

            // Acknowledging the dialog leaves through exitThisFragment. Without an activity, no
            // dialog is shown and the screen stays open in the failed state.
            alertDialog.setAction1ClickListener(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    exitThisFragment();
                    return null;
                }
            });

            alertDialog.show(requireActivity().getSupportFragmentManager(), "stopFirmwareDownloadAndExit");
        }
    }
}
