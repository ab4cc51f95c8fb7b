package com.fendebex.pulse.utilities.bluetooth.fota;

/**
 * OTAFlashRowModel set the current Array stage with its Flash Row Data
 */
public class OTAFlashRowModel {
    public int mRowCheckSum;
    public int mArrayId;
    public boolean mRowEnd;
    /**
     * mDataLength is stored apart from mData; nothing here keeps them equal.
     */
    public int mDataLength;
    public byte []mData;
    public String mRowNo;
}
