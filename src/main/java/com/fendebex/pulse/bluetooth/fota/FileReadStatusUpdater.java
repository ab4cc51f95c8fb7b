/*
 * Callback that receives integer progress updates during a file read.
 */
package com.fendebex.pulse.bluetooth.fota;

public interface FileReadStatusUpdater {

	void onFileReadProgressUpdate(int progress);
}
