/*
 * Runs a metronome as an Android service: a Pure Data patch produces the ticks, each tick is
 * rebroadcast to the UI and can flash the camera LED, and connected Bluetooth LE wearables are
 * kept in step through GattManager. Activities bind through LocalBinder and call the public
 * methods, while activities and the notification also send action intents that onStartCommand
 * handles. An ACTION_PREPARE intent must arrive first, because it creates the preferences,
 * handlers, tick colours, BLE manager and PD audio that most other methods use. The active rhythm
 * is customRhythm or presetRhythm depending on presetMode. State changes are published as sticky
 * EventBus events.
 */
package com.fendebex.pulse.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.widget.Toast;

import com.fendebex.pulse.R;
import com.fendebex.pulse.activities.MetronomeActivity;
import com.fendebex.pulse.bluetooth.FOTAManager;
import com.fendebex.pulse.bluetooth.GattAttributes;
import com.fendebex.pulse.bluetooth.PulseDevice;
import com.fendebex.pulse.eventbus.DevicesEvent;
import com.fendebex.pulse.eventbus.MetronomeDataEvent;
import com.fendebex.pulse.eventbus.ScannedDevicesEvent;
import com.fendebex.pulse.pojos.LoadedParseSetlist;
import com.fendebex.pulse.pojos.Rhythm;
import com.fendebex.pulse.utilities.ColorUtilities;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.puckcentral.bluetooth.gatt.CharacteristicChangeListener;
import no.nordicsemi.puckcentral.bluetooth.gatt.GattManager;

import org.puredata.android.io.AudioParameters;
import org.puredata.android.io.PdAudio;
import org.puredata.android.utils.PdUiDispatcher;
import org.puredata.core.PdBase;
import org.puredata.core.PdListener;
import org.puredata.core.utils.IoUtils;

/**
 * Also serves as the GattManager listener, so the manager calls back here for scan results, device
 * updates, tick colours, saved devices and the rhythm to send to a device.
 */
public class PulseService extends Service implements GattManager.BLEListener {

    private static final String TAG = PulseService.class.getSimpleName();

    /**
     * Created once in setupBLEManager and null until ACTION_PREPARE runs. Some methods check for
     * null, but setBPM, setRhythm, setSubdivision, scanLEDevices and the disconnect helpers
     * dereference it directly, so they need PREPARE to have run first.
     */
    private GattManager bleManager;

    /**
     * Mirrors the PD "onOff" state that the setMetronomeOnOff* methods send. It decides whether
     * ACTION_ACTIVITY_EXITED stops the service and whether tone changes are prelistened.
     */
    private boolean isPlaying = false;
    /**
     * Makes the ACTION_PREPARE setup run only once for each service instance.
     */
    private boolean alreadyStarted = false;

    private Rhythm customRhythm = new Rhythm();
    private Rhythm presetRhythm = new Rhythm();
    /**
     * Only read to get the BPM passed to buildNotification. It is assigned customRhythm here and
     * again on PREPARE, and nowhere else in this class.
     */
    private Rhythm currentRhythm = customRhythm;
    /**
     * Only carried inside MetronomeDataEvent for subscribers.
     */
    private LoadedParseSetlist presetSetlist;

    private final IBinder mBinder = new LocalBinder();

    /**
     * Installed as the PdBase receiver in initPD, and delivers the patch's "tick" lists.
     */
    private PdUiDispatcher dispatcher;

    /**
     * Non-null only while the camera is open. flashLight uses null to decide whether to reopen it.
     */
    Camera cam;
    private boolean presetMode = false; // true if we are using preset configurations
    private boolean flashLed = false; // true if we are flashing the Led
    Handler handler; // delaying switching the flash off after a tick.
    Handler bpmHandler; // synching the wearables after a bpm change (with delay).
    HashMap<String, String> deviceNames = new HashMap<>();

    SharedPreferences preferences;
    /**
     * Has six slots indexed by the accent value in each PD tick, and slot 0 also supplies the
     * default accent colour. Stored values are indexes into ColorUtilities.appColors. Any accent
     * index outside 0..5 throws ArrayIndexOutOfBoundsException, both here and in
     * onTickColorChanged.
     */
    private int[] tickColors = new int[6]; // -1000 marks an accent without custom color

    /**
     * The last beat position reported by PD. BPM changes capture it as the beat from which the
     * devices are resynchronised.
     */
    private int beat = 0;
    /**
     * When true, the next synch flag from PD is skipped and the flag is cleared. setMetronomeOnOff
     * and setMetronomeOnOffFromDevice set it back to true.
     */
    boolean firstSynch = true;

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same LocalBinder instance.
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // We check the action for the intent: it can come from activities or from the notification.
        if (intent != null) {
            // Every start intent must carry an action, because switching on a null string throws
            // NullPointerException. Actions that match no case fall through and are ignored.
            switch (intent.getAction()) {
                case "com.fendebex.pulse.ACTION_PREPARE":
                    // A repeated PREPARE, for example from a recreated activity, does nothing, so
                    // handlers, the BLE manager and PD are not set up twice.
                    if (!alreadyStarted) {
                        alreadyStarted = true;
                        currentRhythm = customRhythm;
                        // "MY_PREFS" is the same preferences file that onDeviceSaved writes to.
                        preferences = getSharedPreferences("MY_PREFS", MODE_PRIVATE);
                        flashLed = preferences.getBoolean("led_flash", false);
                        // onStartCommand runs on the main thread, so these handlers post their
                        // flash-off and resynch runnables to the main looper.
                        handler = new Handler();
                        bpmHandler = new Handler();
                        // Sets every slot to the sentinel, so ticks use default colours until
                        // onTickColorChanged assigns one.
                        for (int i = 0; i < tickColors.length; i++) tickColors[i] = -1000;
                        setupBLEManager();

                        try {
                            // PD audio may already be running, and in that case the patch is
                            // neither initialised nor loaded again.
                            if (!PdAudio.isRunning()) {
                                initPD();
                                loadPDPatch();
                            }
                        } catch (IOException e) {
                            // Any IOException from starting audio or from extracting and opening
                            // the patch ends the service.
                            stopForeground(true);
                            stopSelf();
                        }
                    }

                    break;

                case "com.fendebex.pulse.ACTION_ACTIVITY_EXITED":
                    // While the metronome is playing, the service keeps running after the activity
                    // leaves, so playback continues in the background.
                    if (!isPlaying) {
                        stopForeground(true);
                        stopSelf();
                    }
                    break;

                case "com.fendebex.pulse.ACTION_STOP_SERVICE":
                    stopForeground(true);
                    stopSelf();
                    // APP_EXITED lets the UI close itself after Quit is pressed in the
                    // notification.
                    broadcastAppExit();
                    break;

                case "com.fendebex.pulse.ACTION_METRONOME_ON_OFF":
                    //the new value is the opposite of the old one
                    setMetronomeOnOffFromBackground(!isPlaying);
                    // isPlaying already holds the new state at this point, so the UI is told the
                    // value that was just applied.
                    broadcastMetronomeOnOff(isPlaying);
                    break;
            }
        }
        // START_STICKY makes the system restart the service after it is killed, passing a null
        // intent, which the null check above ignores.
        return START_STICKY;
    }


    public void test() {

    }

    /**
     * Packets on the SEND characteristic carry a command byte at index 2 and a payload from index
     * 3 onward. A packet shorter than 4 bytes throws ArrayIndexOutOfBoundsException when the
     * command is read.
     */
    private void setupBLEManager() {
        if (bleManager == null) {
            bleManager = new GattManager(this);
            bleManager.setBLEListener(this);

            /**
             * Here we listen for messages from the devices:
             * play/stop commands, BPM changes, charging state, intended disconnections and custom settings.
             */
            bleManager.addCharacteristicChangeListener(UUID.fromString(GattAttributes.SEND_CHARACTERISTIC), new CharacteristicChangeListener() {
                @Override
                public void onCharacteristicChanged(final String address, BluetoothGattCharacteristic characteristic) {
                    byte[] value = characteristic.getValue();

                    // The mask turns the signed byte into 0..255. Without it, 0xEF would read as
                    // -17 and the custom-protocol case would never match.
                    int usageByte = (int)value[2] & 0x000000FF;
                    switch (usageByte) {
                        case 0x01: //Here we receive a play/stop command.
                            // Let's check if play or stop
                            if (value[3] == 0x01) { // Play
                                // The state only changes when it differs from the current one, so
                                // a repeated or echoed command causes no second broadcast.
                                if (!isMetronomePlaying()) setMetronomeOnOffFromDevice(true, address);
                            } else { // stop
                                if (isMetronomePlaying()) setMetronomeOnOffFromDevice(false, address);
                            }
                            break;

                        case 0x02: //Here we receive a BPM change from the device.
                            PulseDevice device = bleManager.getDevice(address);
                            if(!device.hasFloatingPointBPM()) {
                                // Let's set the BPM!
                                int tempBPM = ((int) value[3] & 0x000000FF) << 8;
                                tempBPM = tempBPM | ((int) value[4] & 0x000000FF);

                                setBPMFromDevice(address, tempBPM);
                            }
                            else {                            // Floating point BPM: only the integer value is used for PD
                                // The slice is three mantissa bytes followed by an exponent byte.
                                // The int cast drops any fraction, so 120.5 becomes 120.
                                byte[] bytes = Arrays.copyOfRange(value, 3, value.length);
                                int ntempBPM =(int) parseBPMFromData(bytes);

                                setBPMFromDevice(address, ntempBPM);
                            }

                            break;

                        case 0x0D: // Battery charging
                            // A charging byte other than 0 or 1 is ignored.
                            switch (value[3]) {
                                case 0x01: // Charging
                                    bleManager.setDeviceCharging(address, true);
                                    break;
                                case 0x00: // Not Charging
                                    bleManager.setDeviceCharging(address, false);
                                    break;
                            }
                            break;

                        case 0x0E: //Intended disconnection
                            // The broadcast goes out before the disconnect, so the UI can tell
                            // this disconnection was requested by the device.
                            broadcastIntentedDisconnection(address);
                            bleManager.disconnect(address);
                            break;

                        case 0xEF: // custom protocol
                            switch(value[3]) {
                                case 0x07: // Waveforms
                                    // Bytes 4 to 6 are needed, so the packet must be at least 7
                                    // bytes long. The bytes are signed, so a value above 127 is
                                    // stored as a negative int.
                                    if (value.length > 6) {
                                        int[] waveforms = new int[]{value[4], value[5], value[6]};
                                        bleManager.saveWaveforms(address, waveforms);
                                    }
                                    break;
                                case 0x08: // Accent Color
                                    // Byte 4 holds the accent index and bytes 5 to 8 hold the four
                                    // colour bytes.
                                    if (value.length > 8) {
                                        byte[] color = new byte[]{value[5], value[6], value[7], value[8]};
                                        bleManager.saveAccentColor(address, value[4], color);
                                    }
                                    break;
                                case 0x6F: // Discreet
                                    // Unlike the other custom commands, this one checks no length
                                    // before reading byte 4.
                                    bleManager.saveDiscreetMode(address, value[4]);
                                    break;
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Preference for flashing the flash of LED device.
     * We set a preference on the shared preferences to allow services access it.
     * @param flashLed
     */
    public void setFlashLedMode(boolean flashLed) {
        // Does not open or close the camera itself. The next flashLight call does that, releasing
        // the camera when the mode is off.
        this.flashLed = flashLed;
        // preferences exists only after ACTION_PREPARE. commit() writes synchronously.
        preferences.edit().putBoolean("led_flash", this.flashLed).commit();
    }

    /**
     * Picks the first supported mode in the order torch, on, auto, and throws when none is
     * offered. The callers catch the exception, so a camera without flash simply never lights.
     */
    private String getFlashOnParameter() {
        String parameterFlashOn = null;
        List<String> flashModes = cam.getParameters().getSupportedFlashModes();
        if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
            parameterFlashOn = Camera.Parameters.FLASH_MODE_TORCH;
        else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON))
            parameterFlashOn = Camera.Parameters.FLASH_MODE_ON;
        else if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO))
            parameterFlashOn = Camera.Parameters.FLASH_MODE_AUTO;
        else
            throw new RuntimeException();
        return parameterFlashOn;
    }

    /**
     * Prefers off and falls back to auto, throwing when neither is supported.
     */
    private String getFlashOffParameter() {
        String parameterFlashOff = null;
        List<String> flashModes = cam.getParameters().getSupportedFlashModes();
        if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF))
            parameterFlashOff = Camera.Parameters.FLASH_MODE_OFF;
        else if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO))
            parameterFlashOff = Camera.Parameters.FLASH_MODE_AUTO;
        else
            throw new RuntimeException();
        return parameterFlashOff;
    }

    /**
     * Read once when the camera opens and reused for every on/off switch. stopCamera does not
     * clear it.
     */
    Camera.Parameters parameters;

    /**
     * Opens the camera only when flashing is enabled and no camera is held. Camera.open() is
     * outside the try, so an open failure propagates to the caller. Errors while starting the
     * preview are swallowed and the camera stays open.
     */
    private void startCamera() { //for torch this is needed, also play with autofocus
        if (flashLed && cam == null) {
            cam = Camera.open();
            parameters = cam.getParameters();
            try {
                cam.setPreviewTexture(new SurfaceTexture(0));
                cam.startPreview();
                cam.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {

                    }
                });
            } catch (Exception e) {

            }

        }
    }

    public void stopCamera() {
        // parameters is set together with cam in startCamera, so both are non-null only after a
        // successful open.
        if (cam != null && parameters != null) {
            cam.stopPreview();
            cam.release();
            cam = null;
        }
    }

    /**
     * Posted 100 ms after each flash to switch the LED off again. The == check matches because
     * getFlashOffParameter returns the constant itself. On a camera whose only off mode is auto,
     * nothing is changed here.
     */
    private final Runnable mf = new Runnable() {
        @Override
        public void run() {
            try {
                if (parameters != null && cam != null) {
                    String offf = getFlashOffParameter();
                    if (offf == Camera.Parameters.FLASH_MODE_OFF) {
                        parameters.setFlashMode(offf);
                        cam.setParameters(parameters);
                    }
                }

            }
            catch (Exception e) {

            }
        }
    };

    /**
     * Called from the PD tick listener. When the camera is closed, this tick only opens it and the
     * flashing starts on the next tick. When flashing is disabled, it releases the camera.
     */
    public void flashLight() {
        if (flashLed) {
            if (cam == null) startCamera(); //when app coming from background.
            else {
                try {
                    String on = getFlashOnParameter();
                    parameters.setFlashMode(on);
                    cam.setParameters(parameters);
                } catch (Exception e) {

                }
                // Posted even if setting the flash failed, so mf still runs and tries to switch
                // the LED off.
                handler.postDelayed(mf, 100);
            }
        } else stopCamera();

    }

    /**
     * Starts PD with no input channels, two output channels, one tick per buffer and restart
     * enabled, at the device's suggested sample rate. It then installs the listener for the
     * patch's "tick" messages before starting audio.
     */
    private void initPD() throws IOException {
        AudioParameters.init(this);
        PdAudio.initAudio(AudioParameters.suggestSampleRate(), 0, 2, 1, true);

        // Create and install the dispatcher
        dispatcher = new PdUiDispatcher();
        dispatcher.addListener("tick", new PdListener() {
            @Override
            public void receiveBang(String source) {
            }

            @Override
            public void receiveFloat(String source, float x) {
            }

            @Override
            public void receiveSymbol(String source, String symbol) {
            }

            @Override
            public void receiveList(String source, Object... args) {
                // Only four-element lists are handled: accent, duration, beat and synch flag.
                if (args.length == 4) {
                    // PD numbers arrive as Float objects, which are unboxed and then truncated to
                    // int.
                    int accent = (int) (float) (Float) args[0];
                    int duration = (int) (float) (Float) args[1];
                    beat = (int) (float) (Float) args[2];
                    int synch = (int) (float) (Float) args[3];

                    // A beat of 0 is the start of a measure, so newly connected devices begin
                    // playing on the downbeat.
                    if (beat == 0) bleManager.sendPlayToNewlyConnected();

                    if (synch == 1) {
                        // The first synch after each on/off change is swallowed, and the later
                        // ones resynchronise every device to the current beat.
                        if (!firstSynch) {
                            bleManager.sendSynchToAll((int) (float) (Float) args[2]);
                        } else firstSynch = false;
                    }

                    int customColor = -1000;
                    // A custom colour for this accent wins. Otherwise -1000 is sent, and the
                    // receiver can fall back to defaultColor, which comes from slot 0.
                    if (tickColors[accent] != -1000)
                        customColor = ColorUtilities.appColors[tickColors[accent]];

                    int accentDefaultColor = -1000;
                    if (tickColors[0] != -1000)
                        accentDefaultColor = ColorUtilities.appColors[tickColors[0]];

                    // Send the actual tick with broadcast!
                    broadcastTick((int) (duration * 0.6), beat, customColor, accentDefaultColor);

                    // Flash the device LED if on
                    flashLight();
                }
            }

            @Override
            public void receiveMessage(String source, String symbol, Object... args) {
            }
        });
        PdBase.setReceiver(dispatcher);

        PdAudio.startAudio(this);
    }

    /**
     * Unpacks the raw zip resource into the files directory, overwriting existing files, and opens
     * metronome.pd. It then restores mute and the three accent sounds from preferences, defaulting
     * each sound to "Woodblock". The patch's "mute" input takes 0 to silence and 1 to play.
     */
    private void loadPDPatch() throws IOException {
        boolean muted = preferences.getBoolean("metronome_mute", false);

        String l1 = preferences.getString("metronome_accent_0", "Woodblock");
        String l2 = preferences.getString("metronome_accent_1", "Woodblock");
        String l3 = preferences.getString("metronome_accent_2", "Woodblock");

        File dir = getFilesDir();
        IoUtils.extractZipResource(getResources().openRawResource(R.raw.metronome), dir, true);
        File pdPatch = new File(dir, "metronome.pd");
        PdBase.openPatch(pdPatch.getAbsolutePath());

        if (muted)
            PdBase.sendFloat("mute", 0.0f);
        else
            PdBase.sendFloat("mute", 1.0f);

        PdBase.sendMessage("accent0", l1);
        PdBase.sendMessage("accent1", l2);
        PdBase.sendMessage("accent2", l3);
    }

    @Override
    public void onDestroy() {

        // Releases the camera first, then stops PD audio before releasing PD.
        stopCamera();

        PdAudio.stopAudio();
        PdAudio.release();
        PdBase.release();

        // Clears the sticky state events, so a UI started later does not receive data from this
        // destroyed instance.
        EventBus.getDefault().removeAllStickyEvents();

        if (bleManager != null) bleManager.disconnectAll();

        super.onDestroy();
    }

    /**
     * Builds notifications
     */
    private void buildNotification(int rhythm, int status) {

        // Create an intent to enter
        Intent notificationIntent = new Intent(this, MetronomeActivity.class);
        notificationIntent.setAction("com.fendebex.pulse.ACTION_ENTER_ACTIVITY");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        // Create an intent to exit
        Intent exitIntent = new Intent(this, PulseService.class);
        exitIntent.setAction("com.fendebex.pulse.ACTION_STOP_SERVICE");
        PendingIntent pExitIntent = PendingIntent.getService(this, 0,
                exitIntent, 0);

        // Create an intent to start/stop metronome
        Intent onOffIntent = new Intent(this, PulseService.class);
        onOffIntent.setAction("com.fendebex.pulse.ACTION_METRONOME_ON_OFF");
        PendingIntent pOnOffIntent = PendingIntent.getService(this, 0, onOffIntent, 0);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        String st = "";
        // Status 2 means connected, 1 means connecting, and any other value means disconnected.
        if (status == 2) st = getResources().getString(R.string.DEVICE_STATUS_CONNECTED);
        else if (status == 1) st = getResources().getString(R.string.DEVICE_STATUS_CONNECTING);
        else st = getResources().getString(R.string.DEVICE_STATUS_DISCONNECTED);

        // Build the notification!
        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(getResources().getString(R.string.fendebex_pulse))
                .setSmallIcon(R.drawable.ic_stat_metronome)
                .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setContentIntent(pendingIntent)
                .setOngoing(true).addAction(R.drawable.ic_play, "On/Off", pOnOffIntent)
                .addAction(R.drawable.ic_exit, "Quit", pExitIntent)
                .build();

        // Start the service in foreground with the notification!
        startForeground(101, notification);
    }


    // BROADCASTS!

    /**
     * Broadcast for intended disconnections
     */
    private void broadcastIntentedDisconnection(String address) {
        Intent intent = new Intent("com.fendebex.pulse.ACTION_GATT_INTENTIONALLY_DISCONNECTED");
        intent.putExtra("com.fendebex.pulse.DEVICE_ADDRESS", address);
        sendBroadcast(intent);
    }

    /**
     * Broadcast to notify we have started searching to connect.
     */
    private void broadcastSearching(String address) {
        Intent intent = new Intent("com.fendebex.pulse.ACTION_GATT_SEARCHING_STARTED");
        intent.putExtra("com.fendebex.pulse.DEVICE_ADDRESS", address);
        sendBroadcast(intent);
    }

    /**
     * Broadcast for the tick: sends the tick and number of measure
     *
     * @param duration - duration for tick flash.
     * @param pos      - position of current tick in the measure: 0 is strong, the others are rest. This depends on time signature.
     */
    private void broadcastTick(int duration, int pos, int color, int defaultColor) {
        // color and defaultColor are resolved appColors values, or -1000 when no colour is set.
        Intent intent = new Intent("com.fendebex.pulse.TICK");
        intent.putExtra("com.fendebex.pulse.DURATION", duration);
        intent.putExtra("com.fendebex.pulse.MEASURE", pos);
        intent.putExtra("com.fendebex.pulse.COLOR", color);
        intent.putExtra("com.fendebex.pulse.DEFAULT_COLOR", defaultColor);
        sendBroadcast(intent);
    }

    /**
     * Broadcast to make a on/off from the metronome.
     */
    private void broadcastMetronomeOnOff(boolean onoff) {
        Intent intent = new Intent("com.fendebex.pulse.ACTION_METRONOME_ON_OFF");
        intent.putExtra("com.fendebex.pulse.METRONOME_ON_OFF", onoff);
        sendBroadcast(intent);
    }

    /**
     * Broadcast to change BPM.
     */
    private void broadcastBPMChange(int bpm) {
        Intent intent = new Intent("com.fendebex.pulse.BPM_RECEIVED");
        intent.putExtra("com.fendebex.pulse.BPM_CHANGE", bpm);
        sendBroadcast(intent);
    }

    /**
     * Broadcast to exit the application.
     */
    private void broadcastAppExit() {
        Intent intent = new Intent("com.fendebex.pulse.APP_EXITED");
        sendBroadcast(intent);
    }

    /**
     * Inner class that shows a toast with the given message when run.
     */
    private class ToastRunnable implements Runnable {
        String mText;
        String address;
        Context context;

        public ToastRunnable(Context context, String text, String address) {
            mText = text;
            this.address = address;
            this.context = context;
        }

        @Override
        public void run() {
            // Uses the enclosing service's application context.
            Toast.makeText(getApplicationContext(), mText, Toast.LENGTH_SHORT).show();
        }
    }


    // BLUETOOTH CONTROL LISTENERS
    @Override
    public void onBLEMessageReceived(String message) {
    }

    /**
     * onDevicesScanned send the scanned devices to the activity which maps the list.
     */
    @Override
    public void onDevicesScanned(ArrayList<PulseDevice> devices) {
        // Posted as a normal event, so only subscribers registered at that moment receive the scan
        // result.
        ScannedDevicesEvent event = new ScannedDevicesEvent(devices);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onDevicesUpdate() {
        // Republishes the active device map as a sticky event, so a UI that subscribes later still
        // receives the latest list.
        sendDevicesSticky();
    }

    @Override
    public boolean isMetronomePlaying() {
        return isPlaying;
    }

    @Override
    public void onTickColorChanged(int accent, int color) {
        // accent must be 0..5 and color an index into ColorUtilities.appColors, because the tick
        // listener uses it as one.
        tickColors[accent] = color;
    }

    @Override
    public void onDeviceSaved(String address) {
        SharedPreferences prefs = getSharedPreferences("MY_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("device_added", true);

        editor.commit();
    }

    // Answering request from devices
    @Override
    public Rhythm onRhythmAsked() {
        // Devices receive whichever rhythm the current mode uses.
        return isOnPresetMode() ? presetRhythm : customRhythm;
    }

    // UTILS

    /**
     * What to do on unbinding: stop any running scan.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // Stops a running scan when the last client unbinds.
        if (bleManager != null) if (bleManager.isScanning()) bleManager.scanLeDevices(false);

        // Returning true makes the system call onRebind when a client binds again.
        return true; //true so that onRebind is called when getting the Activity back.
    }

    /**
     * What to do on rebinding.
     * We do nothing, since we don't want to stop anything if rebind happens.
     */
    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * In this function we either set metronome to on or off, for it to run on playing state or stop state.
     *
     * @return - boolean formed by true/false: true is running and false is stop.
     */
    public boolean setMetronomeOnOff(boolean onnOff) {

        // Called from the UI. The first PD synch after this change is skipped, and the devices are
        // told the new state before PD is toggled.
        firstSynch = true;
        if (bleManager != null) bleManager.setOnOff(onnOff);
        if (!onnOff) { // Paused
            PdBase.sendFloat("onOff", 0);
            // Leaving the foreground on pause also removes the notification. When playing,
            // buildNotification calls startForeground again.
            stopForeground(true);
            stopCamera();

        } else { // Playing
            int bpm = currentRhythm.getBpm();
            buildNotification(bpm, 0);

            PdBase.sendFloat("onOff", 1);
            startCamera();

        }

        isPlaying = onnOff;
        // Publishes the new isPlaying state so bound screens update.
        sendDataSticky();
        return isPlaying;
    }

    /**
     * Same steps as setMetronomeOnOff, but GattManager is told which device sent the command, and
     * the UI is notified by broadcast because the change did not start there.
     */
    public boolean setMetronomeOnOffFromDevice(boolean onnOff, String address) {

        firstSynch = true;
        if (bleManager != null) bleManager.setOnOffFromDevice(onnOff, address);
        if (!onnOff) { // Paused
            PdBase.sendFloat("onOff", 0);
            stopForeground(true);
            stopCamera();
        } else { // Playing
            int bpm = currentRhythm.getBpm();
            buildNotification(bpm, 0);

            PdBase.sendFloat("onOff", 1);

            startCamera();
        }

        isPlaying = onnOff;
        sendDataSticky();
        broadcastMetronomeOnOff(onnOff);

        return isPlaying;
    }

    /**
     * Driven by the notification's On/Off action. Devices receive !isPlaying, which equals onnOff
     * when called from onStartCommand. Pausing keeps the foreground notification so its button can
     * restart playback. firstSynch is not reset here.
     */
    public boolean setMetronomeOnOffFromBackground(boolean onnOff) {
        if (bleManager != null) bleManager.setOnOff(!isPlaying);
        if (!onnOff) { // Paused
            PdBase.sendFloat("onOff", 0);
            stopCamera();
        } else { // Playing
            int bpm = currentRhythm.getBpm();
            buildNotification(bpm, 0);

            PdBase.sendFloat("onOff", 1);
            startCamera();
        }

        isPlaying = onnOff;
        sendDataSticky();
        return isPlaying;
    }

    // Prelisten mode to change bpm but pausing the real playing rhythm
    public void preListenRhythm(int bpm, int numOfAccents, int denom, ArrayList<Integer> subdivisions, ArrayList<Integer> accents, boolean change_num) {

        // Starts a prelisten that uses the given settings without storing them in either rhythm.
        if (bleManager != null) bleManager.setBPM(bpm, true);

        // Integer milliseconds per beat, so 120 BPM becomes 500. bpm must not be 0, because
        // integer division by 0 throws ArithmeticException. The second element, 1, resets the
        // measure.
        PdBase.sendList("bpm_with_reset", 60000 / bpm, 1);

        Object[] accentArray = accents.toArray();
        Object[] subdivisionArray = subdivisions.toArray();

        // The lists are passed exactly as given, not cut to numOfAccents as setRhythm does.
        PdBase.sendList("accents", accentArray);
        PdBase.sendList("subdivisions", subdivisionArray);

        // PLAY IT!
        if (change_num) {
            PdBase.sendFloat("numerator", numOfAccents);
            PdBase.sendFloat("onOff", 1);
        }
    }

    public void stopPreListen() {
        PdBase.sendFloat("onOff", 0);
        // Restores the stored rhythm's accents, subdivisions and numerator to PD and the devices.
        // The BPM sent by the prelisten is not restored here.
        setRhythm(true);
    }

    /**
     * Sets the BPM received from a device over bluetooth.
     *
     * @param bpm
     */
    public void setBPMFromDevice(final String address, int bpm) {

        // Updates whichever rhythm the current mode uses.
        if (!isOnPresetMode()) customRhythm.setBpm(bpm);
        else presetRhythm.setBpm(bpm);

        // The beat is captured now, so the delayed synch refers to the beat that was playing when
        // the change arrived.
        final int firstbeat = beat;

        if (bleManager != null) bleManager.setBPMFromDevice(bpm, address);
        // Integer division truncates, so 90 BPM gives 666 ms. The reset flag 0 lets the running
        // measure continue. A bpm of 0 throws ArithmeticException.
        PdBase.sendList("bpm_with_reset", 60000 / bpm, 0);

        broadcastBPMChange(bpm);

        sendDataSticky();

        // Cancelling earlier callbacks means a burst of changes produces only one synch, sent 200
        // ms after the last change.
        bpmHandler.removeCallbacksAndMessages(null);
        bpmHandler.postDelayed(new Runnable() {
            public void run() { // send synch to all but the device that sent the order
                bleManager.sendSynchToAllFromDevice(firstbeat, address);
            }
        }, 200);
    }

    /**
     * Sets the BPM chosen on the UI.
     *
     * @param bpm
     */
    public void setBPM(int bpm, boolean number_change) {

        int localbpm = bpm; // BPM!

        if (!isOnPresetMode()) customRhythm.setBpm(localbpm);
        else presetRhythm.setBpm(localbpm);

        bleManager.setBPM(localbpm, number_change);

        final int firstbeat = beat;

        // The same 200 ms debounce as setBPMFromDevice, but the synch goes to every device.
        bpmHandler.removeCallbacksAndMessages(null);
        bpmHandler.postDelayed(new Runnable() {
            public void run() { // send synch to all devices
                bleManager.sendSynchToAll(firstbeat);
            }
        }, 200);

        // let's set BPM
        if (number_change) PdBase.sendList("bpm_with_reset", 60000f / localbpm, 1);
        else PdBase.sendList("bpm_with_reset", 60000f / localbpm, 0);

        sendDataSticky();
    }

    public void changePattern(Rhythm rhythm, boolean change_num) {
        // Replaces the rhythm object of the current mode, then pushes it through setRhythm.
        if (!isOnPresetMode()) customRhythm = rhythm;
        else presetRhythm = rhythm;

        setRhythm(change_num);
    }

    public void changeAccent(int position, int type) {
        if (!isOnPresetMode()) customRhythm.setAccent(position, type);
        else presetRhythm.setAccent(position, type);

        // Let's change the accent to all devices!
        if (bleManager != null) bleManager.setAccentChangeToAll(position, type);

        // false leaves the PD numerator unchanged, because only one accent changed.
        setRhythm(false);
    }

    public void changeTimeSignature(int numOfAccents, int denOfAccents) {
        // Always edits customRhythm, even in preset mode. Subdivisions are not resent here.
        customRhythm.setNumerator(numOfAccents);
        customRhythm.setDenominator(denOfAccents);

        // Let's change the time signature to all devices!
        if (bleManager != null) bleManager.sendTimeSignatureToAll(numOfAccents, denOfAccents);

        // New accents array.
        ArrayList<Integer> accent = new ArrayList<Integer>();
        // Sends only the first numerator accents, so getAccents() must hold at least that many
        // entries. For example, with a numerator of 3 and accents {2,1,1,1}, PD receives {2,1,1}.
        for (int i = 0; i < customRhythm.getNumerator(); i++) accent.add(customRhythm.getAccents()[i]);
        Object[] accentArray = accent.toArray();
        PdBase.sendList("accents", accentArray);

        // We change numerator here.
        PdBase.sendFloat("numerator", numOfAccents);
        sendDataSticky();
    }

    // Here we set the subdivisions AND send them to the Wearable if available.
    public void setSubdivision(int subdivision) {
        // Always writes customRhythm, while the array sent to the devices comes from the active
        // rhythm. setRhythm has already sent the subdivisions once, and they are then sent again.
        customRhythm.setSubdivision(subdivision);
        setRhythm(true);
        Rhythm rhythm = isOnPresetMode() ? presetRhythm : customRhythm;
        bleManager.sendSubdivisionArrayToAll(rhythm.getNumerator(), rhythm.getDenominator(), rhythm.getSubdivisions());
    }

    /*
     * Sends the current rhythm to PD and to all devices.
     */
    private void setRhythm(boolean change_num) {

        Rhythm rhythm = isOnPresetMode() ? presetRhythm : customRhythm;

        // Initialize subdivisions and accents
        ArrayList<Integer> accents = new ArrayList<Integer>();
        ArrayList<Integer> subdivisions = new ArrayList<Integer>();
        for (int i = 0; i < rhythm.getNumerator(); i++) {
            accents.add(rhythm.getAccents()[i]);
            subdivisions.add(rhythm.getSubdivisions()[i]);
        }
        Object[] accentArray = accents.toArray();
        Object[] subdivisionArray = subdivisions.toArray();

        bleManager.sendTimeSignatureToAll(rhythm.getNumerator(), rhythm.getDenominator());
        PdBase.sendList("accents", accentArray);
        bleManager.sendAccentsArrayToAll(rhythm.getNumerator(), rhythm.getDenominator(), rhythm.getAccents());
        PdBase.sendList("subdivisions", subdivisionArray);
        bleManager.sendSubdivisionArrayToAll(rhythm.getNumerator(), rhythm.getDenominator(), rhythm.getSubdivisions());

        // The numerator is sent only when change_num is true, because that also restarts the
        // measure count in the patch.
        if (change_num) PdBase.sendFloat("numerator", rhythm.getNumerator());

        sendDataSticky();
    }

    public void setDiscreetMode(String address, boolean discreet) {
        if (bleManager != null) bleManager.setDiscreetMode(address, discreet);
    }

    public void scanLEDevices() {
        // A scan starts only when initBluetooth reports success.
        if (bleManager.initBluetooth()) {

            bleManager.scanLeDevices(true);
        }
    }

    public GattManager getBLEManager() {
        return bleManager;
    }

    public void setDeviceName(String address, String deviceName) {
        bleManager.setName(address, deviceName);
    }

    public void connecttoDevice(String address, String name, int index) {
        if (bleManager != null) {
            bleManager.startConnectingToDevice(address, name, index);
            // Tells the UI that a connection attempt for this address has begun.
            broadcastSearching(address); // update view
        }
    }

    public void setPresetRhythm(Rhythm rhythm) {
        presetRhythm = rhythm;
    }

    FOTAManager fotaManager;
    public void connectToFOTA(String address) {
        // Each call creates a new FOTAManager and replaces the reference that disconnectFromFOTA
        // uses.
        fotaManager = new FOTAManager(PulseService.this);
        fotaManager.connect(address);
    }

    public void disconnectFromFOTA(String address) {
        if (fotaManager != null) fotaManager.disconnect(address);
    }

    public void disconnectDevice(String address) {
        bleManager.disconnect(address);
    }

    public void disconnectAllDevices() {
        bleManager.disconnectAll();
    }

    public HashMap<String, PulseDevice> getConnectedDevices() {
        return bleManager.getActiveDevices();
    }

    /**
     * pos 0 to 2 selects an accent sound, and other values do nothing. With lead true, the tone is
     * applied in PD and saved. When stopped, the patch plays a one-off preview of that accent
     * either way. commit() runs even when nothing was put.
     */
    public void setMetronomeTone(boolean lead, int pos, String tone) {
        SharedPreferences.Editor editor = preferences.edit();
        switch (pos) {
            case 0:
                if (lead) {
                    PdBase.sendSymbol("accent0", tone);
                    editor.putString("metronome_accent_0", tone);
                }
                if (!isPlaying) PdBase.sendFloat("prelisten", 0);
                editor.commit();
                break;
            case 1:
                if (lead) {
                    PdBase.sendSymbol("accent1", tone);
                    editor.putString("metronome_accent_1", tone);
                }
                if (!isPlaying) PdBase.sendFloat("prelisten", 1);
                editor.commit();
                break;
            case 2:
                if (lead) {
                    PdBase.sendSymbol("accent2", tone);
                    editor.putString("metronome_accent_2", tone);
                }
                if (!isPlaying) PdBase.sendFloat("prelisten", 2);
                editor.commit();
                break;
        }
    }

    public void setMetronomeMute(boolean mute) {
        // The mapping is inverted: muting sends 0 and unmuting sends 1, as in loadPDPatch.
        if (mute) PdBase.sendFloat("mute", 0);
        else PdBase.sendFloat("mute", 1);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("metronome_mute", mute);
        editor.commit();
    }

    // Mute the metronome for any tone update
    public void setMetronomeMuteTemporarily(boolean returnToCorrectState) {
        // true silences the patch (0). false restores the saved mute preference, sending 0 when it
        // was muted and 1 otherwise.
        if (returnToCorrectState) PdBase.sendFloat("mute", 0);
        else {
            boolean muted = preferences.getBoolean("metronome_mute", false);
            if (muted) PdBase.sendFloat("mute", 0);
            else PdBase.sendFloat("mute", 1);
        }
    }

    public void setPresetMode(boolean presetMode) {
        // After switching mode, the chosen rhythm's BPM is applied with a measure reset and its
        // full rhythm is pushed to PD and the devices.
        this.presetMode = presetMode;
        Rhythm rhythm = isOnPresetMode() ? presetRhythm : customRhythm;
        setBPM(rhythm.getBpm(), true);
        setRhythm(true);
    }

    public boolean isOnPresetMode() {
        return this.presetMode;
    }

    public void setPresetSetlist(LoadedParseSetlist setlist) {
        this.presetSetlist = setlist;
    }

    public void sendDataSticky() {
        MetronomeDataEvent event = new MetronomeDataEvent(presetSetlist, customRhythm, presetRhythm, isPlaying, presetMode);
        // Sticky, so a subscriber registering later immediately receives the latest state.
        EventBus.getDefault().postSticky(event);
    }

    // Gets one device from active list
    public PulseDevice getDevice(String address) {
        // Returns null when the address is not in the active map.
        return bleManager.getActiveDevices().get(address);
    }

    /**
     * Retrieves the active devices to send them to the ui for mapping them.
     */
    private void sendDevicesSticky() {
        DevicesEvent devicesEvent = new DevicesEvent(getConnectedDevices());
        EventBus.getDefault().postSticky(devicesEvent);
    }

    /**
     * Changes the device mode to 0x05 in order to be able to update its firmware, then disconnects from it.
     *
     * @param address
     */
    public void changeToFOTAMode(String address) {
        bleManager.sendModeChange(address, (byte) 0x05);
        bleManager.disconnect(address);
    }

    // Decodes a float made of a 24-bit little-endian mantissa and a base-10 exponent byte.
    private float parseBPMFromData(byte[] data) {

        float dataFormated = 0;

        // A signed byte, so 0xFF is an exponent of -1.
        int _exponent = (int) data[3];

        long mantissa = 0;
        // Each byte is masked to 0..255 before shifting. data must hold at least 4 bytes.
        mantissa = mantissa | (long) (((long) data[0]) & 0x000000FF);
        mantissa = mantissa | (long) ((((long) data[1]) & 0x000000FF) << 8);
        mantissa = mantissa | (long) ((((long) data[2]) & 0x000000FF) << 16);

        // For example, bytes B0 04 00 FF give a mantissa of 0x0004B0, which is 1200, and 1200 ×
        // 10^-1 = 120.0.
        dataFormated = (float) (mantissa * Math.pow(10, _exponent));

        return dataFormated;
    }

    /**
     * extend Binder to have access to some of the methods on the service.
     */
    public class LocalBinder extends Binder {
        public PulseService getService() {
            return PulseService.this;
        }
    }
}
