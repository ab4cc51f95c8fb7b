/*
 * Builds the raw byte payloads this app writes over Bluetooth GATT to a Pulse device, one builder
 * method per command of the shared packages-builder contract. Each non-empty payload starts with
 * the bytes 1 and 0 and then a command byte, and many settings share the command byte -33 followed
 * by a sub-command byte. Multi-byte fields use different byte orders: durations and the big-endian
 * IEEE 754 floats put the high byte first, while beat times and high-precision BPM put the low
 * byte first. The only shared state is the lazily created singleton, so calls need no particular
 * order. Several contract methods return an empty array, and buildMediaVolumeData returns null.
 */
package com.fendebex.bluetooth.gatt;

import android.util.Log;

import com.fendebex.bluetooth.constants.CoreUxModeConstants;
import com.fendebex.bluetooth.gatt.contracts.GattPackagesBuilderContract;
import com.fendebex.bluetooth.gatt.pojos.SetlistControlCommand;
import com.fendebex.bluetooth.gatt.pojos.practicetracking.PracticeTrackingCommand;
import com.fendebex.bluetooth.gatt.pojos.step_counter.StepCounterCommand;
import com.fendebex.commons.util.CollectionsExtensionsKt;
import com.fendebex.commons.util.SbLog;
import com.fendebex.devices.SbDevice;
import com.fendebex.devices.arch.data.SbDeviceColor;
import com.fendebex.devices.arch.data.SbDeviceSettingsData;
import com.fendebex.devices.arch.data.SbMetronomeData;
import com.fendebex.devices.arch.data.SbMetronomeSettings;
import com.fendebex.devices.arch.enums.SbHapticEffect;
import com.fendebex.devices.arch.enums.SbSystemOperations;
import com.fendebex.devices.constants.SbDeviceModality;

import java.util.ArrayList;
import java.util.Arrays;

public class GattPulsePackagesBuilder implements GattPackagesBuilderContract {

    private final static String TAG = "GattPulsePackagesBuilder";
    /**
     * Holds the single shared builder; it stays null until getInstance is first called.
     */
    private static GattPulsePackagesBuilder instance;

    /**
     * Creates the builder on the first call and returns that same object on every later call.
     */
    public static GattPackagesBuilderContract getInstance() {
        if (instance == null) {
            instance = new GattPulsePackagesBuilder();
        }
        return instance;
    }

    @Override
    public byte[] buildIEEE754DataWithFloat(float data) {
        float mantissa;
        byte exponent = 0;
        // A zero input never enters the search loop below; it returns the header followed by four
        // zero bytes, which is IEEE 754 positive zero.
        if (data == 0) {
            return new byte[] {1, 0, 95, 0, 0, 0, 0};
        }
        // Finds the power of two that brings the magnitude into [1, 2). Magnitudes of at least 1
        // raise the exponent and smaller ones lower it. For example, 3.0 gives exponent 1 and
        // mantissa 1.5.
        do {
            mantissa = Math.abs(data) / (float)Math.pow(2, exponent);

            if ((mantissa < 1) || (mantissa >= 2)) {
                if (Math.abs(data) < 1) {
                    exponent--;
                } else {
                    exponent++;
                }

                exponent = (byte)(exponent & 0x0ff);
            }

        } while ((mantissa < 1) || (mantissa >= 2));

        // Drops the implicit leading 1, then reads 23 fraction bits from most to least significant
        // by doubling the remainder. For 1.5, the remainder 0.5 sets only bit 22, giving 0x400000.
        mantissa = mantissa - (int)mantissa;

        int mantissaInt = 0;
        for (int i = 0; i < 23; i++) {
            mantissa = mantissa * 2;
            if(mantissa >= 1.0) {
                mantissa = mantissa - 1;
                mantissaInt = mantissaInt | (1 << (22 - i));
            }
        }

        if (mantissaInt > 8388607) {
            return null;
        }

        // The biased exponent is held in a byte, so values of 128 and above become negative. The
        // 0x7f mask after the shift and the byte cast after the left shift keep only the wanted
        // bits. For 3.0, the biased exponent 128 gives byte0 0x40 and byte1 0x40, and the whole
        // payload is 1,0,95,0x40,0x40,0,0.
        exponent += 127;
        byte byte0 = (byte)( (exponent >> 1) & 0x7f);
        // The sign of the input goes into the top bit of the first float byte, so -3.0 gives byte0
        // 0xC0.
        byte0 = (byte)(((data < 0 ? 1 : 0) << 7) | byte0);
        byte byte1 = (byte)(((mantissaInt >> 16) & 0x7f) | (exponent << 7));
        byte byte2 = (byte)( (mantissaInt >>  8) & 0x0ff);
        byte byte3 = (byte)( mantissaInt & 0x0ff);
        return new byte[] {1, 0, 95, byte0, byte1, byte2, byte3};
    }

    @Override
    public byte[] buildMetronomeConfigurationData(SbMetronomeData metronomeData, boolean timeSignature, boolean subDivision, boolean accents) {
        // Returns an empty array whatever the arguments are.
        return new byte[0];
    }

    @Override
    public byte[] buildMetronomeSettingsData(SbMetronomeSettings metronomeData) {
        // Returns an empty array whatever the settings are.
        return new byte[0];
    }

    @Override
    public byte[] buildOnOffValue(boolean isOn) {
        // Fixed four-byte payload: the header, then command 1, then 1 for on or 0 for off.
        byte[] bytes = new byte[4];
        bytes[0] = 1;
        bytes[1] = 0;
        bytes[2] = 1;
        bytes[3] = isOn ? (byte)1 : (byte)0;
        return bytes;
    }

    @Override
    public byte[] buildWaveformTriggerDataWithWaveformID(int waveformId, int seconds, int channelBitmask) {
        // The duration is rounded to milliseconds and only its low 16 bits are sent, high byte
        // first. For example, 2 seconds is 2000 = 0x07D0, which gives 0x07 then 0xD0.
        short durationMs = (short) Math.round(seconds * 1000.);
        byte durationMSB = (byte) ((durationMs >> 8) & 0xff);
        byte durationLSB = (byte) (durationMs & 0xff);
        return new byte[] {1, 0, 31, (byte) waveformId, (byte) channelBitmask, durationMSB, durationLSB};
    }

    @Override
    public byte[] buildTapTimerActive(boolean active) {
        ArrayList<Byte> bytes;
        // Produces 1,0,26 followed by 1 or 0.
        bytes = initDataPackage();
        bytes.add((byte) 26);
        bytes.add((byte) (active ? 1 : 0));
        return CollectionsExtensionsKt.getByteArrayFromArrayList(bytes);
    }

    @Override
    public byte[] buildMetronomeMuteModalityData(boolean mute, int modality) {
        ArrayList<Byte> bytes;
        bytes = initDataPackage();
        bytes.add((byte) 24);
        bytes.add((byte) (mute ? 1 : 0));
        // The modality byte is added only when muting, so the payload is four bytes when unmuted
        // and five when muted.
        if (mute) {
            bytes.add((byte) modality);
        }
        return CollectionsExtensionsKt.getByteArrayFromArrayList(bytes);
    }

    @Override
    public byte[] buildOnOffValueWithBeat(boolean isOn, int beatTime) {
        byte[] bytes = new byte[7];
        bytes[0] = 1;
        bytes[1] = 0;
        bytes[2] = 1;
        if (isOn) {
            bytes[3] = (byte)1;
        } else {
            bytes[3] = (byte)0;
        }
        // The beat time is sent as three bytes with the low byte first, and bits above 23 are
        // dropped. For example, 0x012345 gives 0x45, 0x23, 0x01.
        bytes[4] = (byte) (beatTime & 0xFF);
        bytes[5] = (byte) ((beatTime >> 8) & 0xFF);
        bytes[6] = (byte) ((beatTime >> 16) & 0xFF);
        return bytes;
    }

    @Override
    public byte[] buildPulseAccentRgbwColor(int channelNum,
            SbDeviceColor data, boolean isColorInput) {
        byte[] dataOutput = new byte[10];
        dataOutput[0] = 1;
        dataOutput[1] = 0;
        dataOutput[2] = -33;
        dataOutput[3] = 8;
        // The channel number is offset by 3 to form the LED index, so channel 0 targets index 3.
        dataOutput[4] = (byte) (channelNum + 3);
        dataOutput[5] = (byte) data.getRed();
        dataOutput[6] = (byte) data.getGreen();
        dataOutput[7] = (byte) data.getBlue();
        dataOutput[8] = (byte) data.getWhite();
        // Unlike buildRgbwColor, color input sends 0 and other input sends 2 in the final byte.
        if (isColorInput) {
            dataOutput[9] = (byte) 0;
        } else {
            dataOutput[9] = (byte) 2;
        }
        return dataOutput;
    }

    @Override
    public byte[] buildRgbwColor(int ledIndex, SbDeviceColor data, boolean isColorInput) {

        // Expects the color to yield at least four bytes, read in red, green, blue, white order.
        byte[] colorBytes = data.bytes();
        byte[] dataOutput = new byte[10];

        dataOutput[0] = 1;
        dataOutput[1] = 0;
        dataOutput[2] = -33;
        dataOutput[3] = 8; // data type RGBW
        dataOutput[4] = (byte)ledIndex;
        dataOutput[5] = (byte)(colorBytes[0]&0xFF); //red
        dataOutput[6] = (byte)(colorBytes[1]&0xFF); //green
        dataOutput[7] = (byte)(colorBytes[2]&0xFF); //blue
        dataOutput[8] = (byte)(colorBytes[3]&0xFF); //white

        // Color input sends 2 and other input sends 0, the reverse of buildPulseAccentRgbwColor.
        if (isColorInput) {
            dataOutput[9] = (byte)2;
        } else {
            dataOutput[9] = (byte)0;
        }
        return dataOutput;
    }

    @Override
    public byte[] buildBpmValue(float bpm, boolean useHP) {
        // The standard form truncates BPM to an integer and sends it as two bytes with the high
        // byte first, then a 0. For example, 120.7 becomes 120, which gives 0x00, 0x78.
        if (!useHP) {
            int intBpm = (int)bpm;
            byte LSB = (byte)(intBpm & 0xFF);
            byte MSB = (byte)(((intBpm & 0xFF00) >> 8) & 0xFF);

            return new byte[] {1, 0, 2, MSB, LSB, (byte)0x00};

        } else {

            // An input of exactly 400 is sent as 399.999. Every value is then scaled by 10000 and
            // rounded.
            final float bpmHP = ((bpm == 400.f) ? 399.999f : bpm);

            int intBpm = Math.round(bpmHP*10000);

            // The scaled value is sent as three bytes with the low byte first, followed by the
            // fixed byte 0xFC and a 0. For example, 120.5 gives 1205000 = 0x126308, which is sent
            // as 0x08, 0x63, 0x12, 0xFC, 0.
            byte byte0 = (byte) (intBpm & 0xFF);
            byte byte1 = (byte) ((intBpm >> 8) & 0xFF);
            byte byte2 = (byte) ((intBpm >> 16) & 0xFF);
            byte byte3 = (byte) 0xFC;

            return new byte[] {1, 0, 2, byte0, byte1, byte2, byte3, (byte)0x00};
        }
    }

    @Override
    public byte[] buildDiscreetModeValue(boolean discreetModeEnabled) {
        ArrayList<Byte> dataOutput;
        dataOutput = initDataPackage();
        // Uses the same -33, 111 prefix as buildModality, with a 1 or 0 flag in place of the
        // modality ordinal.
        dataOutput.add((byte) -33);
        dataOutput.add((byte) 111);
        dataOutput.add(discreetModeEnabled ? (byte) 1 : (byte) 0);
        return CollectionsExtensionsKt.getByteArrayFromArrayList(dataOutput);
    }

    @Override
    public byte[] buildWaveformsValues(int[] data) {
        ArrayList<Byte> dataByteOutput;
        dataByteOutput = initDataPackage();
        // Only exactly three waveform ids are accepted. Any other length is logged and returns
        // just the two header bytes.
        if (data.length != 3) {
            SbLog.logi(TAG, "wrong waveforms size");
        } else {
            // Writes command 7, the three ids, and then the first id again, for seven bytes in
            // all. Each id is cut to its low 8 bits.
            dataByteOutput.add((byte) 7);
            for (int index: data) {
                dataByteOutput.add((byte)index);
            }
            dataByteOutput.add((byte)data[0]);
        }
        return CollectionsExtensionsKt.getByteArrayFromArrayList(dataByteOutput);
    }

    @Override
    public byte[] buildTapInsteadBpmTempoTap() {
        ArrayList<Byte> dataByteInput;
        dataByteInput = initDataPackage();

        // Fixed payload 1,0,-33,23,1; it takes no arguments.
        dataByteInput.add((byte) -33);
        dataByteInput.add((byte) 23);
        dataByteInput.add((byte) 1);

        return CollectionsExtensionsKt.getByteArrayFromArrayList(dataByteInput);
    }

    @Override
    public byte[] buildNameValues(String data) {
        byte[] dataByteOutput;

        // getBytes() with no charset uses the platform default, which is UTF-8 on Android. The
        // name is copied after the three header bytes with no length limit and no terminator.
        byte[] nameInBytes = data.getBytes();
        dataByteOutput = new byte[nameInBytes.length + 3];
        dataByteOutput[0] = 1;
        dataByteOutput[1] = 0;
        dataByteOutput[2] = -97;
        System.arraycopy(nameInBytes, 0, dataByteOutput, 3, nameInBytes.length);
        return dataByteOutput;
    }

    @Override
    public byte[] buildPlayWaveform(int[] waveforms, int selectedIndex) {
        byte[] dataByteOutput;

        // Only indexes 0 to 2 are accepted, and waveforms must hold an entry at that index. Any
        // other index logs an error and returns an empty array.
        if (selectedIndex >= 0 && selectedIndex <= 2) {
            final int waveData = waveforms[selectedIndex];
            // The stored value is converted to a haptic effect, and the effect's enum ordinal is
            // sent, not the raw stored value.
            final SbHapticEffect type = SbHapticEffect.Companion.fromInt(waveData);
            dataByteOutput = new byte[4];
            dataByteOutput[0] = 1;
            dataByteOutput[1] = 0;
            dataByteOutput[2] = 31;
            dataByteOutput[3] = (byte)type.ordinal();
        } else {
            dataByteOutput = new byte[0];
            SbLog.loge(
                    TAG,
                    "Can't buildPlayWaveform for Pulse with selectedIndex: "
                            + selectedIndex
            );
        }

        return dataByteOutput;
    }

    @Override
    public byte[] buildModeChange(int deviceModeIndex) {
        // Sends the mode index as its low 8 bits after -33, 10.
        return new byte[] {1, 0, -33, 10, (byte) deviceModeIndex};
    }

    @Override
    public byte[] buildLedFollowSetting(boolean enable) {
        byte[] dataOutput = new byte[5];
        dataOutput[0] = 1;
        dataOutput[1] = 0;
        dataOutput[2] = -33;
        dataOutput[3] = 6;
        // Sends sub-command 6 with 1 to enable or 0 to disable.
        if (enable) {
            dataOutput[4] = (byte) 1;
        } else {
            dataOutput[4] = (byte) 0;
        }
        return dataOutput;
    }

    @Override
    public byte[] buildTapFeedback(boolean enable) {
        byte[] dataOutput = new byte[5];
        dataOutput[0] = 1;
        dataOutput[1] = 0;
        dataOutput[2] = -33;
        dataOutput[3] = -113;
        // When enabled, the feedback byte is the ordinal of the VISUAL modality; when disabled it
        // is 0.
        if (enable) {
            dataOutput[4] = (byte) SbDeviceModality.VISUAL.ordinal();
        } else {
            dataOutput[4] = 0;
        }
        return dataOutput;
    }

    @Override
    public byte[] buildInteractionLightsData(int brightness) {
        byte[] dataOutput = new byte[5];
        dataOutput[0] = 1;
        dataOutput[1] = 0;
        dataOutput[2] = -33;
        dataOutput[3] = 25;
        // The brightness is cut to its low 8 bits, so 256 is sent as 0.
        dataOutput[4] = (byte) brightness;
        return dataOutput;
    }

    @Override
    public byte[] buildTimeSignatureChange(int numerator, int denominator) {
        // One byte packs numerator minus 1 in the high nibble and the denominator in the low
        // nibble. For example, 7/8 gives (6 << 4) | 8 = 0x68. Numerators 1 to 16 and denominators
        // 0 to 15 fit.
        return new byte[] {
                1,
                0,
                -49,
                (byte) (((numerator - 1) & 0x0F) << 4
                        | ((byte) denominator) & 0x0F)
        };
    }

    @Override
    public byte[] buildDebugMessage(int message) {
        // Only the low 8 bits of the message are sent.
        return new byte[] {1, 0, 15, (byte) message};
    }

    @Override
    public byte[] buildTimeSignatureChangeWithLatency(int numerator, int denominator,
            float hapticLatencyCompensationOffset) {
        // Packs the time signature the same way as buildTimeSignatureChange; 4/4 gives 0x34.
        byte header = (byte) ((((numerator - 1) & 0x0f) << 4) | (denominator & 0x0f));

        float mantissa;
        byte exponent = 0;
        int mantissaInt;

        // A zero offset skips encoding and sends four zero float bytes after the header.
        if (hapticLatencyCompensationOffset == 0) {
            return new byte[] {1, 0, -49, header, 0, 0, 0, 0};
        }
        // Uses the same normalisation and 23-bit fraction extraction as buildIEEE754DataWithFloat.
        do {
            mantissa = Math.abs(hapticLatencyCompensationOffset) / (float) Math.pow(2f, exponent);

            if ((mantissa < 1) || (mantissa >= 2)) {
                if ((Math.abs(hapticLatencyCompensationOffset) < 1)) {
                    exponent--;
                } else {
                    exponent++;
                }
                exponent = (byte) (exponent & 0x0ff);
            }

        } while ((mantissa < 1) || (mantissa >= 2));

        mantissa = mantissa - (int) mantissa;
        mantissaInt = 0;
        for (int i = 0; i < 23; i++) {
            mantissa *= 2;
            if (mantissa >= 1.) {
                mantissa -= 1.;
                mantissaInt = mantissaInt | (1 << (22 - i));
            }
        }

        if (mantissaInt > 8388607) {
            System.out.println("WARNING: Mantissa out of range!");
            return null;
        }

        /* Set bytes */

        exponent += 127;
        // Uses the same byte layout as buildIEEE754DataWithFloat. For example, an offset of 0.5
        // has biased exponent 126, giving 0x3F, 0x00, 0x00, 0x00, so 4/4 with 0.5 becomes
        // 1,0,-49,0x34,0x3F,0,0,0.
        byte byte0 = (byte) ((exponent >>> 1) & 0x7f);
        byte0 = (byte) ((byte0 | ((hapticLatencyCompensationOffset < 0 ? 1 : 0) << 7)) & 0xff);
        byte byte1 = (byte) (((mantissaInt >> 16) & 0x7f) | (exponent << 7));
        byte1 = (byte) (byte1 & 0xff);
        byte byte2 = (byte) ((mantissaInt >> 8) & 0x0ff);
        byte byte3 = (byte) (mantissaInt & 0x0ff);

        return new byte[] {
                1,
                0,
                -49,
                header,
                byte0,
                byte1,
                byte2,
                byte3
        };
    }

    @Override
    public byte[] buildSynchronisationRequestWithTimeStamp() {
        // Sends command 47 alone. buildSyncWithBeat uses the same command with one extra byte.
        return new byte[] {
            1,
            0,
            47
        };
    }

    @Override
    @Deprecated
    public byte[] buildSyncWithBeat(int beatTime) {
        // Only the low 8 bits of the beat time are sent.
        return new byte[] {1, 0, 47, (byte) beatTime};
    }

    @Override
    public byte[] buildSubdivisionChangeData(int numerator, int denominator, int[] subdivisionIndexes) {
        // Allocates one byte for every two beats, rounded up, after a four-byte prefix that ends
        // with the packed time signature.
        byte[] dataOutput = new byte[(int)Math.ceil(numerator/2f) + 4];
        dataOutput[0] = 1;
        dataOutput[1] = 0;
        dataOutput[2] = -65;
        dataOutput[3] = (byte)((((numerator - 1)&0x0F) << 4) | (denominator&0x0F));

        // Two subdivision values per byte, high nibble first
        for (int i = 0; i < numerator && i < subdivisionIndexes.length; ++i) {
            // Even beats go into the high nibble and odd beats into the low nibble. Values are not
            // masked, so each must fit in four bits. For example, numerator 3 with [1, 2, 3] gives
            // 0x12, 0x30. The loop stops at the shorter of numerator and the array length, and any
            // unfilled nibbles stay 0.
            int temp = dataOutput[(4 + i/2)];
            dataOutput[(4 + i/2)] = (byte)(temp | subdivisionIndexes[i]<<(4 - (i%2)*4));
        }
        return dataOutput;
    }


    /**
     * Converts Beats to Accents for Pulse.
     * Each accent takes two bits, four beats per byte.
     */
    @Override
    public byte[] buildAccentsChangeDataWithArray(int numerator, int denominator, int[] data) {
        // Byte 3 is 0 and byte 4 holds the packed time signature. The buffer is sized by
        // ceil(numerator / 2), which leaves room for the four-per-byte packing below.
        byte[] dataOutput = new byte[(int) Math.ceil(numerator/2f) + 5];
        dataOutput[0] = 1;
        dataOutput[1] = 0;
        dataOutput[2] = -81;
        dataOutput[3] = (byte) 0;
        dataOutput[4] = (byte)((((numerator - 1)&0x0F) << 4) | (denominator&0x0F));

        for (int i = 0; i < numerator; ++i) {
            try {
                // Beat i goes into byte 5 + i / 4 at bit offset 6 - (i % 4) * 2. For example, 4
                // beats with [2, 1, 0, 3] give 0x93. Values are not masked, so each must fit in
                // two bits.
                int temp = dataOutput[(5 + i/4)];
                dataOutput[(5 + i/4)] = (byte)(temp | data[i]<<(6 - (i%4)*2));
            } catch (ArrayIndexOutOfBoundsException exception) {
                SbLog.logToCloudNonFatalIssue(
                        TAG,
                        "buildAccentsChangeDataWithArray() "
                                + exception.getMessage()
                                + " numerator: " + numerator
                                + " accents: " + Arrays.toString(data)
                );
            }
        }
        return dataOutput;
    }

    @Override
    public byte[] buildAccentChange(int beatNumber, int accentValue) {
        byte accent = (byte)(accentValue&0x03);
        byte index = (byte)(beatNumber&0x0F);
        // Packs bit 6 set, the accent in bits 4 and 5, and the beat in bits 0 to 3. For example,
        // beat 3 with accent 2 gives 0x40 | 0x20 | 0x03 = 0x63. The array form of the same command
        // always sends 0 in this position.
        byte data = (byte)(0x40 | (accent << 4) | index);

        return new byte[] {1, 0, -81, data};
    }

    @Override
    public byte[] buildReadRequestWithBLEIdentifier(int identifier) {
        // Read requests use command -17 followed by the low 8 bits of the identifier.
        return new byte[] {1, 0, -17, (byte)identifier};
    }

    @Override
    public byte[] buildReadRequestDataWithColorIdentifier(int identifier) {
        // Inserts 8, the same value buildRgbwColor writes as its RGBW data type, before the color
        // identifier.
        return new byte[] {1, 0, -17, 8, (byte) identifier};
    }

    @Override
    public byte[] buildBeforeDisconnection() {
        // Command 4 with 0; buildPowerOffData uses the same command with 1.
        return new byte[] {1, 0, 4, 0};
    }

    @Override
    public byte[] buildPowerOffData() {
        return new byte[] {1, 0, 4, 1};
    }

    @Override
    public byte[] buildUIAccess(boolean metronomeVisibility, boolean usbAccessEnabled) {
        // Hidden metronome visibility maps to 15 and visible maps to 0. Enabled USB access maps to
        // 0 and disabled maps to 1. For example, false and false give 15 << 2 | 1 = 0x3D.
        int power = metronomeVisibility ? 0 : 0b1111;
        int metronomeAccessEnabled = usbAccessEnabled ? 0 : 1;
        return buildUIAccess(power, metronomeAccessEnabled);
    }

    @Override
    public byte[] buildUIAccess(int rhythm, int metronome) {
        // The rhythm value is shifted above two low bits that hold the metronome value. Neither
        // value is masked, so a metronome value above 3 overlaps the rhythm bits.
        return new byte[] {1, 0, -33, 9, (byte) (rhythm << 2 | metronome)};
    }

    @Override
    public byte[] buildMultilinkAwarenessData(boolean multiLinkAwarenessEnabled) {
        return new byte[] {1, 0, -33, 22, (multiLinkAwarenessEnabled ? (byte) 1 : (byte) 0)};
    }

    @Override
    public byte[] buildModality(SbDevice device) {
        // A null device returns an empty array; otherwise the device's metronome modality ordinal
        // is sent after -33, 111.
        if (device != null) {
            ArrayList<Byte> dataOutput;
            dataOutput = initDataPackage();
            dataOutput.add((byte) -33);
            dataOutput.add((byte) 111);
            dataOutput.add((byte)device.getMetronomeModality().ordinal());

            return CollectionsExtensionsKt.getByteArrayFromArrayList(dataOutput);
        } else {
            return new byte[0];
        }
    }

    @Override
    public byte[] buildUserNotificationValue(byte value) {
        // The caller's byte is sent unchanged after command 5.
        return new byte[] {1, 0, 5, value};
    }

    @Override
    public byte[] buildRetainPulseMetronomeSettings(boolean value) {
        byte[] dataOutput = new byte[5];
        dataOutput[0] = 1;
        dataOutput[1] = 0;
        dataOutput[2] = -33;
        dataOutput[3] = 20;
        // Sends sub-command 20 with 1 or 0.
        if (value) {
            dataOutput[4] = (byte) 1;
        } else {
            dataOutput[4] = (byte) 0;
        }

        return dataOutput;
    }

    @Override
    public byte[] buildDateData() {
        // Logs a warning and returns an empty array.
        SbLog.logw(
                TAG, "Called empty function for Pulse:  " +
                "buildDateData()"
        );

        return new byte[] {};
    }

    @Override
    public byte[] buildSettingsData(SbDeviceSettingsData settingsData) {
        // Logs a warning and returns an empty array whatever the settings are.
        SbLog.logw(
                TAG, "Called empty function for Pulse: " +
                "buildSettingsData()"
        );

        return new byte[] {};
    }

    @Override
    public byte[] buildSystemOperationsData(
            SbSystemOperations op,
            Object data
    ) {
        // Logs a warning and returns an empty array for any operation and data.
        SbLog.logw(
                TAG, "Called empty function for Pulse: " +
                "buildSystemOperationsData()"
        );

        return new byte[] {};
    }

    @Override
    public byte[] buildUserInstallationIdData(String uIdString) {
        // Returns an empty array without logging.
        return new byte[] {};
    }

    @Override
    public byte[] buildUiNavigationData(CoreUxModeConstants.SbCoreUxMode mode, int screenID) {
        // Returns an empty array for any mode and screen without logging.
        return new byte[] {};
    }

    @Override
    public byte[] buildBeatTimeUpdateData(float totalAppBeatTime, int accentValue) {
        // Logs a warning and returns an empty array.
        SbLog.logw(TAG, "Called empty function for Pulse: " +
                "buildBeatTimeUpdateDataOrTimestampSyncFlag()");

        return new byte[] {};
    }

    @Override
    public byte[] buildTimestampSyncRequestData(int totalAppBeatTime) {
        // Returns an empty array without logging.
        return new byte[] {};
    }

    @Override
    public byte[] buildLedAndHapticEffectPreview(
            SbDeviceColor rgbwColor,
            SbHapticEffect hapticEffect, int seconds) {
        // Produces the same layout as buildWaveformTriggerDataWithWaveformID, with the effect's
        // ordinal as the waveform id and 0 in the channel-mask position. The duration is encoded
        // the same way, low 16 bits of the milliseconds with the high byte first.
        short durationMs = (short) Math.round(seconds * 1000.);
        byte durationMSB = (byte) ((durationMs >> 8) & 0xff);
        byte durationLSB = (byte) (durationMs & 0xff);

        return new byte[] {
                1,
                0,
                31,
                (byte) hapticEffect.ordinal(),
                (byte) 0,
                durationMSB,
                durationLSB
        };
    }

    /***
     * Start a Gatt message with 0x01 and 0x00
     *
     * @return DataByte array which begins with '1' and then '0'. Add more data
     *  with initDataPackage().add(XXX)
     */
    private ArrayList<Byte> initDataPackage() {
        ArrayList<Byte> data;
        // Each call returns a new list, so callers can append freely. The list-built payloads
        // begin with the same 1, 0 prefix as the fixed-array ones.
        data = new ArrayList<>((2));
        data.add((byte) 1);
        data.add((byte) 0);
        return data;
    }

    @Override
    public byte[] buildStepCounterCommandData(StepCounterCommand stepCounterCommand) {
        // Logs the command at debug level and returns an empty array.
        Log.d("MC_", "called buildStepCounterCommandData with: " + stepCounterCommand);
        return new byte[0];
    }

    @Override
    public byte[] buildSetlistControlCommandData(SetlistControlCommand setlistControlCommand) {
        // Returns an empty array for any command.
        return new byte[0];
    }

    @Override
    public byte[] buildMediaVolumeData(int volume) {
        // Returns null rather than an empty array, so callers must check for null before sending.
        return null;
    }

    @Override
    public byte[] buildPTCommandData(PracticeTrackingCommand command) {
        // Logs an error and returns an empty array for any command.
        String coreName = "'buildPTCommandData'";
        SbLog.loge(TAG, "Called unimplemented function for Core " + coreName);

        return new byte[] {};
    }

}
