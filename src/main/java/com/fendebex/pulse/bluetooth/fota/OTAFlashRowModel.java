package com.fendebex.pulse.bluetooth.fota;

/**
 * Model class that holds data of the firmware file to be sent to the device
 */

public class OTAFlashRowModel {

	/**
	 * Public fields are set and read directly; there are no accessors.
	 */
	public String mRowNo;
	public int mDataLength;
	public byte[] mData;
	public int mArrayId;
	public int mRowCheckSum;
	public boolean mRowEnd;

}
