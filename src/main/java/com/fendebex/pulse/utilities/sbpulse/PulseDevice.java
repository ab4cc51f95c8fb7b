/*
 * Holds the app-side model of one Pulse device: its connection state, feedback and lock settings,
 * colors, MIDI mappings, battery readings, firmware revisions and the working values of a BLE sync
 * skew routine. The object is passed between Android components as a Parcelable, so writeToParcel
 * and the Parcel constructor must read and write the same fields in the same order. Battery
 * readings arrive through updateBatteryPercentageWithRawValue, which keeps two rolling 15-entry
 * windows. setCharging decides which of that method's two paths runs and can empty both windows.
 * The supports* methods gate features by comparing the stored firmware revision against fixed
 * minimum revisions.
 */
package com.fendebex.pulse.utilities.sbpulse;

import android.os.Parcel;
import android.os.Parcelable;

import com.fendebex.commons.util.SbLog;
import com.fendebex.pulse.data.model.pojos.RevisionString;

import java.util.ArrayList;
import java.util.Date;

/**
 * Instances are built from an address, copied with the copy constructor or rebuilt from a Parcel
 * through CREATOR. Only some fields survive each of those routes, as noted on each constructor.
 */
public class PulseDevice implements Parcelable
{
    /**
     * Values meant for the state field. setState stores any int without checking it, and the field
     * starts at 0, which matches DISCONNECTED.
     */
    public static final int DISCONNECTED = 0;
    public static final int SEARCHING = 1;
    public static final int CONNECTING = 2;
    public static final int SETTING_UP = 3;
    public static final int CONNECTED = 4;
    public static final int RECONNECTING = 5;

    /**
     * Starts empty rather than null because equals calls name.equals, and the address-only
     * constructor never sets a name.
     */
    private String name = "";
    private String address;

    private boolean discreetMode = false;
    private boolean isVibrating = true;
    private boolean interactionLightsOff = false;
    private boolean isWheelLocked = false;
    private boolean isTapLocked = false;

    private int standardWaveform = 2;
    private int accent1Waveform = 5;
    private int accent2Waveform = 8;

    // the midi CC mapping of the sound of standard beat, accent 1 and accent 2 on the Pulse device
    public int midiVibrationCCMappingAccent1;
    /**
     * These public MIDI fields are not written to the Parcel, not copied by the copy constructor
     * and not compared in equals, so copies and unparcelled devices start them at 0 or false.
     */
    public int midiVibrationCCMappingAccent2;
    public int midiVibrationCCMappingAccent3;
    public int midiTapCCMapping1;

    public int midiTapCCMapping2;
    /**
     * Read and written through setMidiWheelCCValueMapping and getMidiWheelCCValueMapping, though
     * callers can also reach it directly because it is public.
     */
    public int midiWheelCCValueMapping;
    public boolean midiMappingWheelEnabled;

    /**
     * The color defaults 0, 1 and 2 are what getColor returns for indices 0 to 2 until setColor or
     * setFirstColorCode changes them.
     */
    private int state = 0;
    private int colorCodeOne = 0;
    private int colorCodeTwo = 1;
    private int colorCodeThree = 2;

    /** Properties for BLE Sync **/
    private Date connectionDate;
    /**
     * Counts the skew samples recorded since the last clearSyncQueue. appendToQueue uses it to
     * decide how many slots to shift, and clearSyncQueue uses it to decide how many to zero.
     */
    private int syncSkewCounter = 0;
    private int skewQueueSize = 5;
    /**
     * The array is allocated once, at field initialization, from skewQueueSize. No setter changes
     * the size, so the length stays 5.
     */
    private float [] skewQueue = new float[skewQueueSize];
    private float delta_skew = 0.0f;
    private boolean skewPolarity = false;
    private float skewPolarityScalarStepSize = 0.1f;        // how large of a step to take when we change to the next approximation of total sync error
    private float deltaSkewDivisor = 25.0f;
    /**
     * Evaluated once at construction from the default divisor, giving 25.0 / 2.0 = 12.5. A later
     * setDeltaSkewDivisor call does not change it.
     */
    private float skewPolarityScalar = deltaSkewDivisor/2.0f;               // the skew polarity scalar is used along with the polarity multiplier to approximate total sync error based on previous results
    private boolean stableSyncState = false;
    private float syncScalarStepThrottle = 1.0f;            // used to throttle the rate at which the algorithm approximation of total time skew error can change
    private float syncScalarDerivative = 0.0f;
    private float lastSyncSkew = 0.0f;                      // used to track the derivative of skew


    /** Battery properties **/
    private int batteryPercentage;
    /**
     * Counts only non-charging readings. After 20 of them, the processed battery value is no
     * longer allowed to rise. clearBatteryQueue resets it, and the Parcel and the copy constructor
     * do not carry it.
     */
    private int numRawBatteryValsReceived = 0;
    private ArrayList<Integer> rawBatteryValueArray = new ArrayList<Integer>();         // Raw values sent from the Pulse device.
    private ArrayList<Integer> processedBatteryValueArray = new ArrayList<Integer>();   // Averaged values, used as index into batteryDisplay
    /**
     * Indexed by the newest processed battery value, but only for values 0 to 99. A processed
     * value of exactly 100 bypasses the table and is displayed as 100.
     */
    private int [] batteryDisplay = {
            1,1,2,4,6,7,8,9,9,10,11,12,13,14,15,17,18,19,20,20,20,20,20,21,22,23,25,27,29,30,31,32,
            33,34,35,36,37,38,39,40,40,41,42,43,44,45,46,47,48,49,50,51,52,53,54,55,56,57,58,59,60,62,63,65,66,68,69,71,72,
            74,75,76,78,79,80,82,84,86,88,90,92,93,94,95,96,97,98,98,98,99,99,99,100,100,100,100,100,100,100,100
    };

    /**
     * Starts as a non-null revision so that equals and the supports* checks can call methods on it
     * before the device reports its real revision.
     */
    private RevisionString firmwareString = new RevisionString("0.0.0");
    private RevisionString hardwareRevisionString = new RevisionString("0.0.0");

    private boolean isCharging = false;
    private boolean hasFloatingPointBPM = false;
    private boolean retainPulseMetronomeSettings = false;
    /**
     * Null means no reminder is stored. writeToParcel encodes null as 0, and the Parcel
     * constructor maps 0 or -1 back to null.
     */
    private Date lastFirmwareUpdateReminderDate;

    /** Properties for AbletonLink **/

    private float correctedTimeStamp; // The timestamp of when the interval packet was received, minus latency
    private float latency;

    /**
     * Log tag shared by every battery log line in this class.
     */
    private final String BATTERY_TAG = "BatteryLog";

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding or reordering a field
     * on one side without the other misaligns every later read. The MIDI fields, sync values,
     * connection date, timestamp, latency and the raw reading counter are not in the Parcel and
     * keep their initial values.
     */
    protected PulseDevice(Parcel in)
    {
        name = in.readString();
        address = in.readString();

        discreetMode = in.readByte() != 0;
        isVibrating = in.readByte() != 0;
        isWheelLocked = in.readByte() != 0;
        isTapLocked = in.readByte() != 0;

        standardWaveform = in.readInt();
        accent1Waveform = in.readInt();
        accent2Waveform = in.readInt();

        state = in.readInt();
        colorCodeOne = in.readInt();
        colorCodeTwo = in.readInt();
        colorCodeThree = in.readInt();
        batteryPercentage = in.readInt();

        // Both revisions are nested Parcelables, so the class loader of RevisionString is needed
        // to rebuild them.
        firmwareString = in.readParcelable(RevisionString.class.getClassLoader());
        hardwareRevisionString = in.readParcelable(RevisionString.class.getClassLoader());

        isCharging = in.readByte() != 0;

        hasFloatingPointBPM = in.readByte() != 0;

        // The model number is read between the floating-point BPM flag and the retain-settings
        // flag because writeToParcel writes it at that point.
        modelNumber = in.readString();

        retainPulseMetronomeSettings = in.readByte() != 0;

        // A stored 0 marks a null date, because that is what writeToParcel writes for null. -1 is
        // also treated as "no date".
        long time = in.readLong();
        if (time == -1L || time == 0L) { // no reminder date was stored
            lastFirmwareUpdateReminderDate = null;
        }
        else {
            lastFirmwareUpdateReminderDate = new Date(time);
        }

        interactionLightsOff = in.readByte() != 0;
        // Restores both battery windows, so smoothing continues from the same history.
        // numRawBatteryValsReceived restarts at 0, so the rule that stops the value rising waits
        // for 20 more non-charging readings.
        rawBatteryValueArray = in.readArrayList(Integer.class.getClassLoader());
        processedBatteryValueArray = in.readArrayList(Integer.class.getClassLoader());
    }

    /**
     * Required by Android to rebuild PulseDevice objects and arrays from a Parcel. It delegates to
     * the Parcel constructor.
     */
    public static final Creator<PulseDevice> CREATOR = new Creator<PulseDevice>()
    {
        @Override
        public PulseDevice createFromParcel(Parcel in)
        {
            return new PulseDevice(in);
        }

        @Override
        public PulseDevice[] newArray(int size)
        {
            return new PulseDevice[size];
        }
    };

    // copy constructor
    public PulseDevice(PulseDevice other)
    {
        this.name = other.name;
        this.address = other.address;
        this.discreetMode = other.discreetMode;
        this.isVibrating = other.isVibrating;
        this.isWheelLocked = other.isWheelLocked;
        this.isTapLocked = other.isTapLocked;
        this.standardWaveform = other.standardWaveform;
        this.accent1Waveform = other.accent1Waveform;
        this.accent2Waveform = other.accent2Waveform;
        this.state = other.state;
        this.colorCodeOne = other.colorCodeOne;
        this.colorCodeTwo = other.colorCodeTwo;
        this.colorCodeThree = other.colorCodeThree;
        this.batteryPercentage = other.batteryPercentage;
        this.isCharging = other.isCharging;
        this.hasFloatingPointBPM = other.hasFloatingPointBPM;
        this.firmwareString = other.firmwareString;
        this.hardwareRevisionString = other.hardwareRevisionString;
        this.modelNumber = other.modelNumber;
        this.lastFirmwareUpdateReminderDate = other.lastFirmwareUpdateReminderDate;
        try
        {
            this.retainPulseMetronomeSettings = other.retainPulseMetronomeSettings;
        }
        catch (Exception e)
        {
        }
        try
        {
            this.interactionLightsOff = other.interactionLightsOff;
        }
        catch (Exception e)
        {
        }
        // New lists are built from the other device's lists, so later battery updates on either
        // device do not change the other's windows.
        this.rawBatteryValueArray = new ArrayList<Integer>(other.rawBatteryValueArray);
        this.processedBatteryValueArray = new ArrayList<Integer>(other.processedBatteryValueArray);
    }

    /**
     * Leaves name as the empty default and all other fields at their initial values.
     */
    public PulseDevice(String address)
    {
        this.address = address;
    }

    public PulseDevice(String address, String name)
    {
        this.name = name;
        this.address = address;
    }

    /**
     * The color code sets only the first color slot. The second and third slots keep their
     * defaults of 1 and 2.
     */
    public PulseDevice(String address, String name, int colorCode)
    {
        this.name = name;
        this.address = address;
        this.colorCodeOne = colorCode;
    }

    private String modelNumber = "";

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public float getCorrectedTimeStamp() {
        return correctedTimeStamp;
    }

    public void setCorrectedTimeStamp(float correctedTimeStamp) {
        this.correctedTimeStamp = correctedTimeStamp;
    }

    public float getLatency() {
        return latency;
    }

    public void setLatency(float latency) {
        this.latency = latency;
    }

    /**
     * A key of 0, 1 or 2 picks the slot to set. Any other key is ignored and changes nothing.
     */
    public void setColor(int colorKey, int colorValue)
    {
        switch (colorKey)
        {
            case 0:
                this.colorCodeOne = colorValue;
                break;

            case 1:
                this.colorCodeTwo = colorValue;
                break;

            case 2:
                this.colorCodeThree = colorValue;
                break;
        }
    }

    public boolean isTapLocked()
    {
        return isTapLocked;
    }

    public void setTapLocked(boolean tapLocked)
    {
        this.isTapLocked = tapLocked;
    }

    public boolean isWheelLocked()
    {
        return isWheelLocked;
    }

    public void setWheelLocked(boolean wheelLocked)
    {
        this.isWheelLocked = wheelLocked;
    }

    /**
     * Returns true when either the wheel or tap lock is on. For example, wheel unlocked and tap
     * locked gives true.
     */
    public boolean isLocked()
    {
        return isWheelLocked || isTapLocked;
    }

    public void setHasFloatingPointBPM(boolean hasFloatingPointBPM)
    {
        this.hasFloatingPointBPM = hasFloatingPointBPM;
    }

    public void setHardwareRevisionString(RevisionString hardwareRevisionString)
    {
        this.hardwareRevisionString = hardwareRevisionString;
    }

    public RevisionString getHardwareRevisionString()
    {
        return hardwareRevisionString;
    }

    public void setFirmwareString(RevisionString firmwareString)
    {
        this.firmwareString = firmwareString;
    }

    public RevisionString getFirmwareString()
    {
        return firmwareString;
    }

    public boolean hasFloatingPointBPM()
    {
        return hasFloatingPointBPM;
    }

    public void setFirstColorCode(int colorCodeOne)
    {
        this.colorCodeOne = colorCodeOne;
    }

    public int getFirstColorCode()
    {
        return this.colorCodeOne;
    }

    public void setDiscreetMode(boolean value)
    {
        this.discreetMode = value;
    }

    public boolean getDiscreetMode()
    {
        return this.discreetMode;
    }

    /**
     * Get the color code for a given index
     * @param index an integer index
     * @return the color code
     */
    public int getColor(int index)
    {
        // An index outside 0 to 2 falls back to the first color. For example, getColor(5) and
        // getColor(-1) both return colorCodeOne.
        switch (index)
        {
            case 0:
                return colorCodeOne;

            case 1:
                return colorCodeTwo;

            case 2:
                return colorCodeThree;

            default:
                return colorCodeOne;
        }
    }

    /**
     * Get the waveform value at the standard index
     * @return integer value of the waveform type
     */
    public int getStandardWaveform()
    {
        return this.standardWaveform;
    }

    /**
     * Set the waveform value at the standard index
     * @param value value of the waveform to be stored
     */
    public void setStandardWaveform(int value)
    {
        this.standardWaveform = value;
    }

    /**
     * Get the waveform value at the accent 1 index
     * @return integer value of the waveform type
     */
    public int getAccent1Waveform()
    {
        return this.accent1Waveform;
    }

    /**
     * Set the waveform value at the accent 1 index
     * @param value value of the waveform to be stored
     */
    public void setAccent1Waveform(int value)
    {
        this.accent1Waveform = value;
    }

    /**
     * Get the waveform value at the accent 2 index
     * @return integer value of the waveform type
     */
    public int getAccent2Waveform()
    {
        return this.accent2Waveform;
    }

    /**
     * Set the waveform value at the accent 2 index
     * @param value value of the storage value to represent the waveform
     */
    public void setAccent2Waveform(int value)
    {
        this.accent2Waveform = value;
    }

    /**
     * Set the midi vibration note value for the given accent
     */
    public void setMidiVibrationNoteValueForAccent(int midiValue, int accent)
    {
        // Accent 0, 1 or 2 picks the field. Any other accent is ignored, so that call stores
        // nothing.
        switch (accent)
        {
            case 0:
                this.midiVibrationCCMappingAccent1 = midiValue;
                break;
            case 1:
                this.midiVibrationCCMappingAccent2 = midiValue;
                break;
            case 2:
                this.midiVibrationCCMappingAccent3 = midiValue;
                break;
        }
    }

    /**
     * Get the stored midi value for the given accent
     */
    public int getMidiVibrationNoteValueForAccent(int accent)
    {
        // Any accent outside 0 to 2 returns 0, which looks the same as a mapping that was never
        // set.
        switch (accent)
        {
            case 0:
                return midiVibrationCCMappingAccent1;
            case 1:
                return midiVibrationCCMappingAccent2;
            case 2:
                return midiVibrationCCMappingAccent3;
            default:
                return 0;
        }
    }

    /**
     * Set the midi CC value for mapping to the wheel's position
     * @param value the value to be stored
     */
    public void setMidiWheelCCValueMapping(int value)
    {
        if (midiWheelCCValueMapping != value)
        {
            midiWheelCCValueMapping = value;
        }
    }

    /**
     * Get the stored midi CC value for mapping to the wheel's current position
     * @return the stored value
     */
    public int getMidiWheelCCValueMapping()
    {
        return midiWheelCCValueMapping;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Any int is accepted. Callers are expected to pass one of the constants above.
     */
    public void setState(int state)
    {
        this.state = state;
    }

    public int getState()
    {
        return this.state;
    }

    /**
     * Two paths. While charging, the raw value is shown as is, with no table lookup. Otherwise
     * it is averaged over a 15-value window, kept from rising, and mapped through
     * batteryDisplay.
     */
    public void updateBatteryPercentageWithRawValue(int rawValue) {
        // Both paths sit inside this check. The closing log line below runs either way.
        if (batteryDisplay.length > 0) {
            // RULE 1: If the battery is charging, push the raw value directly to display.
            if (isCharging) {
                // Charging values bypass the numRawBatteryValsReceived count but keep the 15-entry cap.
                rawBatteryValueArray.add(0, rawValue);
                // While charging, the raw value goes into both windows unchanged, so the processed
                // window holds raw readings and not averages.
                processedBatteryValueArray.add(0, rawValue);
                if (rawBatteryValueArray.size() > 15) {
                    rawBatteryValueArray.remove(rawBatteryValueArray.size()-1);
                }
                if (processedBatteryValueArray.size() > 15) {
                    processedBatteryValueArray.remove(processedBatteryValueArray.size()-1);
                }
                // The raw value is shown as is, without the table lookup or any clamping to 0 to
                // 100.
                batteryPercentage = rawValue;
            }
            // RULE 2: If the battery is not charging, smooth the raw values and keep the processed value from rising.
            else {
                // The newest reading goes to index 0, and the oldest is trimmed from the end once
                // the window passes 15 entries.
                rawBatteryValueArray.add(0, rawValue);
                numRawBatteryValsReceived++;
                // if queue exceeds 15 we need to remove an item to maintain the window
                if (rawBatteryValueArray.size() > 15) {
                    rawBatteryValueArray.remove(rawBatteryValueArray.size()-1);
                }
                // Averages every reading in the raw window, which holds up to 15 entries. For
                // example, readings 60, 62 and 61 sum to 183, giving 183 / 3 = 61.0.
                float rawAvg = 0.0f;
                for(int i = 0; i < rawBatteryValueArray.size(); i++) {
                    rawAvg += (float)rawBatteryValueArray.get(i);
                }
                rawAvg /= (float)rawBatteryValueArray.size();
                // The cast truncates, so an average of 60.9 becomes 60.
                int pvalue = (int)rawAvg;
                processedBatteryValueArray.add(0,pvalue);
                if (processedBatteryValueArray.size() > 15) {
                    processedBatteryValueArray.remove(processedBatteryValueArray.size()-1);
                }
                // rule 1: if the number of raw battery values received is greater than 20 and the last processed battery value is greater than the second to last processed battery value, set current process battery value to second to last battery value.
                if (processedBatteryValueArray.size() > 1) {
                    if (numRawBatteryValsReceived > 20 && processedBatteryValueArray.get(0) > processedBatteryValueArray.get(1)) {
                        // For example, once more than 20 readings have arrived, a processed window
                        // starting [58, 57] becomes [57, 57], so the displayed value holds steady
                        // instead of rising.
                        int tempBatt = processedBatteryValueArray.get(1);
                        processedBatteryValueArray.set(0,tempBatt);
                    }
                }
                // Runs only once the processed window is full. It adds up the absolute differences
                // between neighbouring entries, so the sum is 0 only when all 15 entries are
                // equal.
                if (processedBatteryValueArray.size() == 15) {
                    int averageSlope = 0;
                    int lastBatteryVal = 0;
                    int cnt = 0;
                    for (int i = 0; i < processedBatteryValueArray.size(); i++) {
                        int empVal = processedBatteryValueArray.get(i);
                        if (cnt > 0) {
                            averageSlope += Math.abs(empVal - lastBatteryVal);
                        }
                        lastBatteryVal = empVal;
                        cnt++;
                    }
                    // When all 15 processed values are equal, the newest is lowered by one. For
                    // example, fifteen entries of 40 make the newest 39, so a flat reading still
                    // moves downward.
                    if (averageSlope == 0) {
                        processedBatteryValueArray.set(0, processedBatteryValueArray.get(0)-1);
                    }
                }
                // Values 0 to 99 are looked up in batteryDisplay. Exactly 100 displays 100.
                // Anything negative or above 100 is only logged, and batteryPercentage keeps its
                // previous value.
                if (processedBatteryValueArray.get(0) >= 0 && processedBatteryValueArray.get(0) < 100) {
                    batteryPercentage = batteryDisplay[processedBatteryValueArray.get(0)];
                    String logStatement = String.format("Handling raw battery value: raw %d -> display %d", rawValue, processedBatteryValueArray.get(0));
                    SbLog.log(BATTERY_TAG, logStatement);
                }
                else if (processedBatteryValueArray.get(0) == 100) {
                    batteryPercentage = 100;
                    SbLog.logw(BATTERY_TAG, "Setting the battery to 100");
                }
                else {
                    String logStatement = String.format("batteryDisplay index is out of bounds, do not update the battery display. Index: %d", processedBatteryValueArray.get(0));
                    SbLog.loge(BATTERY_TAG, logStatement);
                }
            }
        }

        // Logs the resulting percentage after every call, including charging calls and calls that
        // left it unchanged.
        SbLog.log(BATTERY_TAG, "updateBatteryPercentageWithRawValue finished: " + batteryPercentage);
    }

    /**
     * Only acts when isCharging is true. Entries are removed, so the next readings start a fresh
     * average.
     */
    private void clearBatteryQueue()
    {
        if (isCharging)
        {
            // Resetting the counter means the no-rise rule waits again for more than 20
            // non-charging readings after charging begins.
            numRawBatteryValsReceived = 0;
            processedBatteryValueArray.clear();
            rawBatteryValueArray.clear();
        }
    }

    /**
     * Returns the last displayed value. It stays at its initial 0 until a battery reading or a
     * Parcel supplies one.
     */
    public int getBatteryPercentage()
    {

        return batteryPercentage;
    }

    public String getAddress()
    {
        return this.address;
    }

    /**
     * The sync accessors below only store and return values. In this class, only appendToQueue and
     * clearSyncQueue read or change them.
     */
    public void incrementSyncSkewCounter()
    {
        // appendToQueue does not advance this counter, so callers must call this method to record
        // each sample.
        this.syncSkewCounter++;
    }

    public void setStableSyncStateFlag(boolean state)
    {
        this.stableSyncState = state;
    }

    public void setDelta_skew(float delta)
    {
        this.delta_skew = delta;
    }

    public void setSkewPolarity(boolean polarity)
    {
        this.skewPolarity = polarity;
    }

    public void setSkewPolarityScalar(float scalar)
    {
        this.skewPolarityScalar = scalar;
    }

    public void setSkewPolarityScalarStepSize(float stepSize)
    {
        this.skewPolarityScalarStepSize = stepSize;
    }

    public void setDeltaSkewDivisor(float divisor)
    {
        this.deltaSkewDivisor = divisor;
    }

    public void setSyncScalarStepThrottle(float throttle)
    {
        this.syncScalarStepThrottle = throttle;
    }

    public void setSyncScalarDerivative(float derivative)
    {
        this.syncScalarDerivative = derivative;
    }

    public void setLastSyncSkew(float lastSkew)
    {
        this.lastSyncSkew = lastSkew;
    }

    /**
     * Returns the int counter widened to float.
     */
    public float getSyncSkewCounter()
    {
        return this.syncSkewCounter;
    }

    public boolean getStableSyncStateFlag()
    {
        return this.stableSyncState;
    }

    public float getDelta_skew()
    {
        return this.delta_skew;
    }

    public boolean getSkewPolarity()
    {
        return this.skewPolarity;
    }

    public float getSkewPolarityScalar()
    {
        return this.skewPolarityScalar;
    }

    public float getSkewPolarityScalarStepSize()
    {
        return this.skewPolarityScalarStepSize;
    }

    public float getDeltaSkewDivisor()
    {
        return this.deltaSkewDivisor;
    }

    public float getSyncScalarStepThrottle()
    {
        return this.syncScalarStepThrottle;
    }

    public float getSyncScalarDerivative()
    {
        return this.syncScalarDerivative;
    }

    public float getLastSyncSkew()
    {
        return this.lastSyncSkew;
    }

    /**
     * Returns the internal array itself, not a copy, so writes by a caller change this device's
     * queue directly.
     */
    public float[] getSkewQueue()
    {
        return this.skewQueue;
    }

    public int getSkewQueueSize()
    {
        return this.skewQueueSize;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public boolean isDiscreetMode()
    {
        return this.discreetMode;
    }

    /**
     * Only switching charging on empties the battery windows. Switching it off keeps the charging
     * entries, which then go into the next non-charging average.
     */
    public void setCharging(boolean isCharging)
    {
        this.isCharging = isCharging;
        this.clearBatteryQueue();
    }

    public boolean isCharging()
    {
        return this.isCharging;
    }

    /**
     * Starts true, unlike the other feedback and lock flags.
     */
    public boolean  isVibrating()
    {
        return isVibrating;
    }

    public void setVibrating(boolean vibrating)
    {
        this.isVibrating = vibrating;
    }

    public Date getConnectionDate() {
        return connectionDate;
    }

    public void setConnectionDate(Date connectionDate) {
        this.connectionDate = connectionDate;
    }

    public boolean getRetainPulseMetronomeSettings()
    {
        return retainPulseMetronomeSettings;
    }

    /**
     * Null means no reminder date is set. It survives parcelling as null because 0 is written in
     * its place.
     */
    public Date getLastFirmwareUpdateReminderDate()
    {
        return this.lastFirmwareUpdateReminderDate;
    }

    public void setRetainPulseMetronomeSettings(boolean retainPulseMetronomeSettings)
    {
        this.retainPulseMetronomeSettings = retainPulseMetronomeSettings;
    }

    public void setLastFirmwareUpdateReminderDate(Date date)
    {
        this.lastFirmwareUpdateReminderDate = date;
    }

    public boolean getInteractionLightsOffSettings() {
        return interactionLightsOff;
    }

    public void setInteractionLightsOffSettings(boolean interactionLightsOff) {
        this.interactionLightsOff = interactionLightsOff;
    }

    /**
     * Each supports* method returns true when the firmware revision is at least a fixed minimum,
     * so a revision equal to the minimum counts. Several features share the same minimum, and the
     * ordering comes from RevisionString.compareTo.
     */
    public boolean supportsUpdateWithAndroidOS()
    {
        return this.getFirmwareString().compareTo(new RevisionString("1.0.6")) >= 0;
    }

    public boolean supportsReadRequests()
    {
        return this.getFirmwareString().compareTo(new RevisionString("1.0.13")) >= 0;
    }

    public boolean supportsAdditionalColors()
    {
        return this.getFirmwareString().compareTo(new RevisionString("1.0.13")) >= 0;
    }

    public boolean supportsAbletonLink()
    {
        return this.getFirmwareString().compareTo(new RevisionString("1.0.14")) >= 0;
    }

    public boolean supportsFloatingPointBPM()
    {
        return this.getFirmwareString().compareTo(new RevisionString("1.0.14")) >= 0;
    }

    public boolean supportsExtendedBPMRange()
    {
        return this.getFirmwareString().compareTo(new RevisionString("1.0.14")) >= 0;
    }

    public boolean supportsAdditionalSubdivision()
    {
        return this.getFirmwareString().compareTo(new RevisionString("1.0.15")) >= 0;
    }

    public boolean supportsControllerModeDuringOnboarding()
    {
        return this.getFirmwareString().compareTo(new RevisionString("1.0.15")) >= 0;
    }

    public boolean supportsNewSync()
    {
        return this.getFirmwareString().compareTo(new RevisionString("1.0.16")) >= 0;
    }

    public boolean supportsMetronomeModality()
    {
        return this.getFirmwareString().compareTo(new RevisionString("1.0.16")) >= 0;
    }

    public boolean supportsCapacitiveTouchRecalibration()
    {
        return this.getFirmwareString().compareTo(new RevisionString("1.0.19")) >= 0;
    }

    public boolean supportsResetToFactorySettings()
    {
        return this.getFirmwareString().compareTo(new RevisionString("1.0.20")) >= 0;
    }

    public boolean supportsRetainMetronomeSettings()
    {
        return this.getFirmwareString().compareTo(new RevisionString("1.0.20")) >= 0;
    }

    public boolean supportsNewPlayCommandCommunication()
    {
        return this.getFirmwareString().compareTo(new RevisionString("1.0.20")) >= 0;
    }

    public boolean supportsTapTempoLinearRegression()
    {
        return this.getFirmwareString().compareTo(new RevisionString("1.0.20")) >= 0;
    }

    public boolean supportsRemotePowerOff()
    {
        return this.getFirmwareString().compareTo(new RevisionString("1.0.21")) >= 0;
    }

    public boolean supportsBPMPrescaler()
    {
        return this.getFirmwareString().compareTo(new RevisionString("1.0.21")) >= 0;
    }

    public boolean supportsInteractionLockPlayPause(){
        return this.getFirmwareString().compareTo(new RevisionString("1.0.22")) >= 0;
    }
    public boolean supportsInteractionLightsSwitch()
    {
        return this.getFirmwareString().compareTo(new RevisionString("1.0.23")) >= 0;
    }

    public boolean supportsImprovedTapTempo()
    {
        return this.getFirmwareString().compareTo(new RevisionString("1.0.23")) >= 0;
    }

    /**
     * This gate uses the hardware firmware revision, not the hardwareRevisionString field, like
     * every other supports* method here.
     */
    public boolean supportsDynamicSyncInterval()
    {
        return this.getFirmwareString().compareTo(new RevisionString("1.2.0")) >= 0;
    }

    @Override
    public int describeContents()
    {
        // Returning 0 declares that the Parcel holds no file descriptors.
        return 0;
    }

    /**
     * Shifts the first topOfQueue entries of skewQueue one slot toward the end, then writes skew
     * at index 0 of the array passed in. For example, a counter of 3 moves slots 0 to 1 into 1 to
     * 2. A counter of 7 caps topOfQueue at 4, moving slots 0 to 3 into 1 to 4 and dropping the old
     * slot 4. The counter must be at least 1 first, because a length of -1 makes System.arraycopy
     * throw.
     */
    public void appendToQueue(float skew, float[] queue)
    {
        int topOfQueue = syncSkewCounter-1;
        if (syncSkewCounter >= skewQueueSize)
        {
            topOfQueue = skewQueueSize-1;               // remove the last item in the queue by setting our splice size to be one smaller than that maximum allowable size
        }

        // The shift always works on this device's skewQueue, so passing getSkewQueue() as queue
        // keeps the shift and the write in the same array.
        System.arraycopy(skewQueue, 0, skewQueue, 1, topOfQueue);
        queue[0] = skew;                                   // push the latest value onto the front of the array
    }

    public void clearSyncQueue()
    {
        // Only the first syncSkewCounter slots (at most the queue length) are zeroed, because only
        // those have been filled by appendToQueue.
        for (int i = 0; i < syncSkewCounter && i < skewQueue.length; ++i)
        {
            skewQueue[i] = 0.0f;
        }
        // Resets only the counter, stability flag, delta and last skew. The polarity, polarity
        // scalar, step size, divisor, throttle and derivative keep their current values.
        syncSkewCounter = 0;
        stableSyncState = false;
        delta_skew = 0.0f;
        lastSyncSkew = 0.0f;
    }

    /**
     * Compares only identity, state, first color, firmware, battery and feedback or lock fields.
     * The other colors, waveforms, MIDI mappings and sync values are ignored. The address, name
     * and firmware revision of this device must be non-null, because equals is called on them.
     */
    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof PulseDevice)) {
            return false;
        }
        PulseDevice otherDevice = (PulseDevice)o;

        return (
                this.address.equals(otherDevice.address) &&
                this.name.equals(otherDevice.name) &&
                this.state == otherDevice.state &&
                this.colorCodeOne == otherDevice.colorCodeOne &&
                this.firmwareString.equals(otherDevice.firmwareString) &&
                this.batteryPercentage == otherDevice.batteryPercentage &&
                this.isVibrating == otherDevice.isVibrating &&
                this.discreetMode == otherDevice.discreetMode &&
                this.isTapLocked == otherDevice.isTapLocked &&
                this.isWheelLocked == otherDevice.isWheelLocked &&
                this.isCharging == otherDevice.isCharging
        );
    }

    /**
     * The write order here must match the read order in the Parcel constructor, field by field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);

        // Booleans are written as one byte each, 1 for true and 0 for false, and read back as "not
        // equal to 0".
        dest.writeByte((byte) (discreetMode ? 1 : 0));
        dest.writeByte((byte) (isVibrating ? 1 : 0));
        dest.writeByte((byte) (isWheelLocked ? 1 : 0));
        dest.writeByte((byte) (isTapLocked ? 1 : 0));

        dest.writeInt(standardWaveform);
        dest.writeInt(accent1Waveform);
        dest.writeInt(accent2Waveform);

        dest.writeInt(state);
        dest.writeInt(colorCodeOne);
        dest.writeInt(colorCodeTwo);
        dest.writeInt(colorCodeThree);
        dest.writeInt(batteryPercentage);

        dest.writeParcelable(firmwareString, flags);
        dest.writeParcelable(hardwareRevisionString, flags);

        dest.writeByte((byte) (isCharging ? 1 : 0));

        dest.writeByte((byte) (hasFloatingPointBPM ? 1 : 0));
        dest.writeString(modelNumber);
        dest.writeByte((byte) (retainPulseMetronomeSettings ? 1 : 0));

        // Null is written as 0 so the reader can tell that no date was stored.
        if (lastFirmwareUpdateReminderDate != null) {
            dest.writeLong(lastFirmwareUpdateReminderDate.getTime());
        }
        else {
            dest.writeLong(0L);
        }

        dest.writeByte((byte) (interactionLightsOff ? 1 : 0));

        // Both windows are written as Integer lists, and readArrayList rebuilds them in the same
        // order.
        dest.writeList(rawBatteryValueArray);
        dest.writeList(processedBatteryValueArray);
    }
}
