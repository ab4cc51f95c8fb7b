package com.fendebex.bluetooth.dfu.pulseutils

/**
 * Callback that receives progress while a firmware file is being read.
 */
interface FileReadStatusUpdater {
    fun onFileReadProgressUpdate(progress: Int) {}

    /** Called once every data line has been read. */
    fun onFileReadFinished()
}
