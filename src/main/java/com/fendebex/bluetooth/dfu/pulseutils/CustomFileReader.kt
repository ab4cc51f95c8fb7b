package com.fendebex.bluetooth.dfu.pulseutils

import java.io.File

/**
 * Reads a Pulse firmware file (.cyacd): a header line of silicon id (8 hex digits), silicon
 * revision (2) and checksum type (2), then one ":"-prefixed line per flash row: array id (2),
 * row number (4), data length (4), data, row checksum (2).
 */
class CustomFileReader(filePath: String) {

    private val lines: List<String> = File(filePath).readLines().map { it.trim() }.filter { it.isNotEmpty() }
    private var updater: FileReadStatusUpdater? = null

    fun setFileReadStatusUpdater(updater: FileReadStatusUpdater?) {
        this.updater = updater
    }

    val totalLines: Int
        get() = lines.size

    /** Silicon id, silicon revision and checksum type, in this order. */
    fun analyseFileHeader(): Array<String> {
        val header = lines[0]
        return arrayOf(header.substring(0, 8), header.substring(8, 10), header.substring(10, 12))
    }

    fun readDataLines(): ArrayList<PulseDfuFlashRowModel> {
        val rows = ArrayList<PulseDfuFlashRowModel>()
        for (index in 1 until lines.size) {
            val line = lines[index].removePrefix(":")
            val model = PulseDfuFlashRowModel()
            model.arrayId = line.substring(0, 2).toInt(16)
            model.rowNo = line.substring(2, 6)
            model.dataLength = line.substring(6, 10).toInt(16)
            val dataHex = line.substring(10, 10 + model.dataLength * 2)
            model.data = ByteArray(model.dataLength) { dataHex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
            model.rowCheckSum = line.substring(10 + model.dataLength * 2, 12 + model.dataLength * 2).toInt(16)
            rows.add(model)
            updater?.onFileReadProgressUpdate(index + 1)
        }
        updater?.onFileReadFinished()
        return rows
    }
}
