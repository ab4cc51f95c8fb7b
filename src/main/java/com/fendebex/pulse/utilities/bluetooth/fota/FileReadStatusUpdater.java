package com.fendebex.pulse.utilities.bluetooth.fota;

/**
 *  Interface for updating Progress of data read from File
 */
public interface FileReadStatusUpdater {
    /**
     * onFileReadProgressUpdate function updated Progress of file read
     * @param progress current read progress
     */
    void onFileReadProgressUpdate(int progress);
}
