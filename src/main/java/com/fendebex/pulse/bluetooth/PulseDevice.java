/*
 * Holds the app-side record of one Bluetooth device: its address, name, connection state, battery
 * and charging status, three color codes, three waveform numbers, discreet-mode and
 * floating-point-BPM flags, and a firmware revision. An instance can be built from an address,
 * copied field by field, or passed between Android components as a Parcelable. For parceling, the
 * Parcel-reading constructor and writeToParcel must handle the same fields in the same order and
 * types. Getters and setters store and return values without checking them.
 */
package com.fendebex.pulse.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import com.fendebex.pulse.pojos.FirmwareRevisionString;

public class PulseDevice implements Parcelable {
	private String name = "";
	private String	address;
	private boolean discreetMode = false;

	private int standardWaveform = 2,
				accent1Waveform = 5,
				accent2Waveform = 8;

	/**
	 * Values for the state field, which starts at DISCONNECTED because an unset int field is 0;
	 * setState accepts any int without checking it against these.
	 */
	public static final int
			DISCONNECTED = 0,
			SEARCHING    = 1,
			CONNECTING   = 2,
			SETTING_UP   = 3,
			CONNECTED    = 4;

	/**
	 * batteryLevel starts at 0. The three color codes default to 0, 1 and 2 and are reached by
	 * index through getColor and setColor.
	 */
	private int state,
				colorCodeOne   = 0,
				colorCodeTwo   = 1,
				colorCodeThree = 2,
				batteryLevel;

	private FirmwareRevisionString firmwareString = new FirmwareRevisionString("0.0.0");
	private boolean isCharging = false;
	private boolean hasFloatingPointBPM = false;

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, and any non-zero byte reads
	 * back as true. Changing a field here without the same change in writeToParcel shifts every
	 * later read.
	 */
	protected PulseDevice(Parcel in) {
		name = in.readString();
		address = in.readString();
		discreetMode = in.readByte() != 0;
		standardWaveform = in.readInt();
		accent1Waveform = in.readInt();
		accent2Waveform = in.readInt();
		state = in.readInt();
		colorCodeOne = in.readInt();
		colorCodeTwo = in.readInt();
		colorCodeThree = in.readInt();
		batteryLevel = in.readInt();
		firmwareString = in.readParcelable(FirmwareRevisionString.class.getClassLoader());
		isCharging = in.readByte() != 0;
		hasFloatingPointBPM = in.readByte() != 0;
	}

	/**
	 * Android uses this static CREATOR to rebuild instances from a Parcel and to allocate arrays
	 * of them.
	 */
	public static final Creator<PulseDevice> CREATOR = new Creator<PulseDevice>() {
		@Override
		public PulseDevice createFromParcel(Parcel in) {
			return new PulseDevice(in);
		}

		@Override
		public PulseDevice[] newArray(int size) {
			return new PulseDevice[size];
		}
	};

	/**
	 * firmwareString is copied as a reference, so the copy and the original share one
	 * FirmwareRevisionString object.
	 */
	public PulseDevice(PulseDevice device) {
		this.name = device.name;
		this.address = device.address;
		this.discreetMode = device.discreetMode;
		this.standardWaveform = device.standardWaveform;
		this.accent1Waveform = device.accent1Waveform;
		this.accent2Waveform = device.accent2Waveform;
		this.state = device.state;
		this.colorCodeOne = device.colorCodeOne;
		this.colorCodeTwo = device.colorCodeTwo;
		this.colorCodeThree = device.colorCodeThree;
		this.batteryLevel = device.batteryLevel;
		this.isCharging = device.isCharging;
		this.hasFloatingPointBPM = device.hasFloatingPointBPM;
		this.firmwareString = device.firmwareString;
	}

	public PulseDevice(String address) {
		this.address = address;
	}

	public PulseDevice(String address, String name) {
		this.name = name;
		this.address = address;
	}

	/**
	 * Only the first color is set; the second and third keep their defaults of 1 and 2.
	 */
	public PulseDevice(String address, String name, int colorCode) {
		this.name = name;
		this.address = address;

		this.colorCodeOne = colorCode;
	}

	/**
	 * Index 0, 1 or 2 selects the first, second or third color; any other index changes nothing.
	 */
	public void setColor(int index, int color) {
		switch(index) {
			case 0:
				this.colorCodeOne = color;
				break;
			case 1:
				this.colorCodeTwo = color;
				break;
			case 2:
				this.colorCodeThree = color;
				break;
		}
	}

	public void setHasFloatingPointBPM(boolean hasFloatingPointBPM) {
		this.hasFloatingPointBPM = hasFloatingPointBPM;
	}

	public void setFirmwareString(FirmwareRevisionString fString) {
		this.firmwareString = fString;
	}

	public FirmwareRevisionString getFirmwareString() {
		return this.firmwareString;
	}

	public boolean hasFloatingPointBPM() {
		return this.hasFloatingPointBPM;
	}

	public void setFirstColorCode(int colorCode) {
		this.colorCodeOne = colorCode;
	}

	public int getFirstColorCode() {
		return colorCodeOne;
	}

	public void setDiscreetMode(boolean mode) {
		this.discreetMode = mode;
	}

	public boolean getDiscreetMode() {
		return this.discreetMode;
	}

	/**
	 * An index outside 0 to 2 returns the first color, so getColor(7) equals getColor(0).
	 */
	public int getColor(int index) {
		switch(index) {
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

	public int getStandardWaveform() {
		return standardWaveform;
	}

	public void setStandardWaveform(int standardWaveform) {
		this.standardWaveform = standardWaveform;
	}

	public int getAccent1Waveform() {
		return accent1Waveform;
	}

	public void setAccent1Waveform(int accent1Waveform) {
		this.accent1Waveform = accent1Waveform;
	}

	public int getAccent2Waveform() {
		return accent2Waveform;
	}

	public void setAccent2Waveform(int accent2Waveform) {
		this.accent2Waveform = accent2Waveform;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return this.state;
	}

	public void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public int getBatteryLevel() {
		return this.batteryLevel;
	}

	public String getAddress() {
		return this.address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isDiscreetMode() {
		return discreetMode;
	}

	public void setCharging(boolean charging) {
		isCharging = charging;
	}

	public boolean isCharging() {
		return isCharging;
	}

	/**
	 * Compares address, name, state, first color, firmware, battery level and charging flag.
	 * Discreet mode, waveforms, the second and third colors and the floating-point-BPM flag do not
	 * affect equality. This device's address, name and firmware are dereferenced, so they must be
	 * non-null.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PulseDevice)) {
			return false;
		}
		PulseDevice p = (PulseDevice) o;
		return getAddress().equals(p.address) && getName().equals(p.name)
		&& getState() == p.state && colorCodeOne == p.colorCodeOne
		&& getFirmwareString().equals(p.firmwareString)
		&& getBatteryLevel() == p.batteryLevel
		&& isCharging == p.isCharging;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(address);
		dest.writeByte((byte) (discreetMode ? 1 : 0));
		dest.writeInt(standardWaveform);
		dest.writeInt(accent1Waveform);
		dest.writeInt(accent2Waveform);
		dest.writeInt(state);
		dest.writeInt(colorCodeOne);
		dest.writeInt(colorCodeTwo);
		dest.writeInt(colorCodeThree);
		dest.writeInt(batteryLevel);
		// Read back through readParcelable with the FirmwareRevisionString class loader in the
		// Parcel constructor.
		dest.writeParcelable(firmwareString, 0);
		dest.writeByte((byte) (isCharging ? 1 : 0));
		dest.writeByte((byte) (hasFloatingPointBPM ? 1 : 0));
	}
}
