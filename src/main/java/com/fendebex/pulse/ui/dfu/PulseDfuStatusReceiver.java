/*
 * Runs a Bluetooth firmware update as a step-by-step exchange with the device's bootloader. Each
 * OTA status broadcast is read against the bootloader step stored in shared preferences under
 * PREF_BOOTLOADER_STATE. If the reply for that step checks out, the receiver sends the next
 * bootloader command through the listener's firmware writer and stores the new step. The index of
 * the row being flashed is kept in PREF_PROGRAM_ROW_NO, so the send, program and verify loop
 * carries on from one broadcast to the next. Bond-state broadcasts are only logged.
 */
package com.fendebex.pulse.ui.dfu;

import static com.fendebex.commons.util.SbLog.log;
import static com.fendebex.commons.util.SbLog.loge;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fendebex.bluetooth.R;
import com.fendebex.bluetooth.dfu.pulseutils.BootLoaderUtils;
import com.fendebex.bluetooth.dfu.pulseutils.PulseDfuFlashRowModel;
import com.fendebex.commons.util.SharedPreferencesUtils;
import com.fendebex.pulse.ui.dfu.contracts.PulseDfuStatusReceiverListener;

public class PulseDfuStatusReceiver extends BroadcastReceiver {

    private final String TAG = "PulseDfuStatusReceiver";

    /**
     * Every step goes through this listener for the context, the flash rows, the checksum type,
     * the firmware writer and the UI callbacks. It is read before any null check, so it must be
     * non-null before the first broadcast arrives.
     */
    private PulseDfuStatusReceiverListener listener;

    public PulseDfuStatusReceiver(PulseDfuStatusReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each step reads the stored step and then writes the next one, so holding the receiver's
        // lock stops two deliveries from acting on the same stored step at once.
        synchronized (this) {
            // The bootloader step in progress is kept in shared preferences
            String bootLoaderState = SharedPreferencesUtils.getString(listener.getActivityContext(), "PREF_BOOTLOADER_STATE");
            String action = intent.getAction();
            // The OTA branch reads these extras without a null check, so status broadcasts are
            // expected to carry a bundle.
            Bundle extras = intent.getExtras();

            if (action != null) {
                switch (action) {
                    case "com.example.bluetooth.le.ACTION_OTA_STATUS":
                        log(TAG, "📦 ACTION_OTA_STATUS from SharedPrefs: " + bootLoaderState);
                        // If the silicon ID or revision key is missing, nothing is sent and the
                        // step stays "56". A mismatch is only logged, and the step also stays
                        // "56".
                        if (bootLoaderState.equalsIgnoreCase("56")) {
                            log(TAG, "📡 Action Received -> ENTER_BOOTLOADER");
                            if (extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_SILICON_ID") && extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_SILICON_REV")) {
                                String siliconId = extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_SILICON_ID");
                                String siliconRev = extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_SILICON_REV");
                                if (siliconId.equalsIgnoreCase(listener.getSiliconId()) && siliconRev.equalsIgnoreCase(listener.getSiliconRev())) {
                                    byte[] pids = new byte[1];
                                    // The flash-size command takes a single array-id byte. The
                                    // first flash row's array is used, and the cast keeps only its
                                    // low 8 bits.
                                    pids[0] = (byte) listener.getFlashRowList().get(0).arrayId;
                                    SharedPreferencesUtils.setInt(listener.getActivityContext(), "PREF_EXTRA_ARRAY_ID", pids[0]);
                                    listener.getOtaFirmwareWrite().otaGetFlashSizeCmd(pids, listener.getCheckSumType(), 1);
                                    // The step is moved to "50" so that the next broadcast is read
                                    // as the flash-size reply.
                                    SharedPreferencesUtils.setString(listener.getActivityContext(), "PREF_BOOTLOADER_STATE", "50");
                                } else {
                                    loge("⚠️ silicon id error!");
                                }
                            }
                        } else if (bootLoaderState.equalsIgnoreCase("50")) {
                            log(TAG, "📡 Action Received -> GET_FLASH_SIZE");
                            if (extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_START_ROW") && extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_END_ROW")) {
                                // The start and end rows are parsed as decimal strings, and here
                                // they are only handed to the listener. A non-decimal value would
                                // throw NumberFormatException.
                                listener.setStartRow(Integer.parseInt(extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_START_ROW")));
                                listener.setEndRow(Integer.parseInt(extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_END_ROW")));
                                log(TAG, "📡 Action Received -> startRow: " + listener.getStartRow() + " endRow: " + listener.getEndRow());
                            }
                            // Writing starts from the stored row index, which is 0 when none is
                            // stored. This runs whether or not the row-range keys were present.
                            int currentProgramRowPosition = SharedPreferencesUtils.getInt(listener.getActivityContext(), "PREF_PROGRAM_ROW_NO", 0);
                            listener.writeProgrammableData(currentProgramRowPosition);
                        } else if (bootLoaderState.equalsIgnoreCase("55")) {
                            log(TAG, "📡 Action Received -> SEND_DATA");
                            if (extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_SEND_DATA_ROW_STATUS")) {
                                String rowStatus = extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_SEND_DATA_ROW_STATUS");
                                // Only a "00" row status continues the write, and it resumes with
                                // the same stored row index. Any other status sends nothing, so
                                // the exchange waits at step "55".
                                if (rowStatus.equalsIgnoreCase("00")) {
                                    int currentProgramRowPosition = SharedPreferencesUtils.getInt(listener.getActivityContext(), "PREF_PROGRAM_ROW_NO", 0);
                                    listener.writeProgrammableData(currentProgramRowPosition);
                                }
                            }
                        } else if (bootLoaderState.equalsIgnoreCase("57")) {
                            log(TAG, "📡 Action Received -> PROGRAM_ROW");
                            if (extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_PROGRAM_ROW_STATUS")) {
                                String rowStatus = extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_PROGRAM_ROW_STATUS");
                                if (rowStatus.equalsIgnoreCase("00")) {
                                    int currentProgramRowPosition = SharedPreferencesUtils.getInt(listener.getActivityContext(), "PREF_PROGRAM_ROW_NO", 0);
                                    // The row index comes from preferences, so it must still lie
                                    // within the listener's flash row list.
                                    PulseDfuFlashRowModel model = listener.getFlashRowList().get(currentProgramRowPosition);
                                    // The first two hex characters of rowNo give the row number,
                                    // and the next two give the array id. For example, "1A02"
                                    // gives rowNo 26 and arrayId 2. rowNo must therefore have at
                                    // least four characters.
                                    long rowNo = Long.parseLong(model.rowNo.substring(0, 2), 16);
                                    long arrayId = Long.parseLong(model.rowNo.substring(2, 4), 16);
                                    listener.getOtaFirmwareWrite().otaVerifyRowCmd(rowNo, arrayId, model, listener.getCheckSumType());
                                    // The step is moved to "58" so that the device's answer to the
                                    // verify command is read as a row checksum.
                                    SharedPreferencesUtils.setString(listener.getActivityContext(), "PREF_BOOTLOADER_STATE", "58");
                                }
                            }
                        } else if (bootLoaderState.equalsIgnoreCase("58")) {
                            log(TAG, "📡 Action Received -> VERIFY_ROW");
                            if (extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_ROW_STATUS") && extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_ROW_CHECKSUM")) {
                                String rowStatus = extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_ROW_STATUS");
                                String receivedCheckSum = extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_ROW_CHECKSUM");

                                if (rowStatus.equalsIgnoreCase("00")) {
                                    int currentProgramRowPosition = SharedPreferencesUtils.getInt(listener.getActivityContext(), "PREF_PROGRAM_ROW_NO", 0);
                                    PulseDfuFlashRowModel model = listener.getFlashRowList().get(currentProgramRowPosition);
                                    long rowNo = Long.parseLong(model.rowNo.substring(0, 2), 16);
                                    long arrayId = Long.parseLong(model.rowNo.substring(2, 4), 16);
                                    // These are the six bytes that the row checksum is computed
                                    // over on the phone. They are the row checksum, the array id,
                                    // the two parsed bytes and the data length, low byte first.
                                    // For example, a dataLength of 300 (0x012C) puts 0x2C in [4]
                                    // and 0x01 in [5].
                                    byte[] writeBuffer = new byte[6];
                                    writeBuffer[0] = (byte) model.rowCheckSum;
                                    writeBuffer[1] = (byte) model.arrayId;
                                    writeBuffer[2] = (byte) rowNo;
                                    writeBuffer[3] = (byte) arrayId;
                                    writeBuffer[4] = (byte) model.dataLength;
                                    writeBuffer[5] = (byte) (model.dataLength >> 8);
                                    // Integer.toHexString gives lowercase hex with no leading
                                    // zeros, so only the last two digits, the low byte, are
                                    // compared. For example, 0x1F3 becomes "1f3", which gives
                                    // "f3". A one-digit result such as "a" is padded to "0a". The
                                    // comparison ignores case, so the letter case of the device's
                                    // hex does not matter.
                                    String calCheckSum = Integer.toHexString(BootLoaderUtils.calculateCheckSumVerifyRow(writeBuffer.length, writeBuffer));
                                    int calCheckSumLength = calCheckSum.length();
                                    String lastByteStr = calCheckSumLength >= 2
                                            ? calCheckSum.substring(calCheckSumLength - 2, calCheckSumLength)
                                            : "0" + calCheckSum;
                                    if (lastByteStr.equalsIgnoreCase(receivedCheckSum)) {
                                        currentProgramRowPosition++;
                                        // With 10 rows, a verified index 8 moves to 9, which is
                                        // below 10, so row 9 is written next. After row 9 is
                                        // verified, the index is 10 and the whole-image checksum
                                        // runs instead.
                                        if (currentProgramRowPosition < listener.getFlashRowList().size()) {
                                            // 100% means done (the screen then disconnects), so it
                                            // waits for the exit reply below.
                                            listener.showProgress(currentProgramRowPosition, listener.getFlashRowList().size());
                                            SharedPreferencesUtils.setInt(listener.getActivityContext(), "PREF_PROGRAM_ROW_NO", currentProgramRowPosition);
                                            // The start position is reset so that the next row is
                                            // written from its first byte.
                                            SharedPreferencesUtils.setInt(listener.getActivityContext(), "PREF_PROGRAM_ROW_START_POS", 0);
                                            listener.writeProgrammableData(currentProgramRowPosition);
                                        } else {
                                            // The counters go back to 0 so that a later update
                                            // begins at the first row. The step is stored as "49"
                                            // before the checksum command is sent, so the reply is
                                            // read as the image checksum.
                                            SharedPreferencesUtils.setInt(listener.getActivityContext(), "PREF_PROGRAM_ROW_NO", 0);
                                            SharedPreferencesUtils.setInt(listener.getActivityContext(), "PREF_PROGRAM_ROW_START_POS", 0);
                                            SharedPreferencesUtils.setString(listener.getActivityContext(), "PREF_BOOTLOADER_STATE", "49");
                                            listener.getOtaFirmwareWrite().otaVerifyCheckSumCmd(listener.getCheckSumType());
                                        }
                                    } else {
                                        // On a mismatch the step stays "58" and the row index
                                        // stays as it is. No further command is sent from here, so
                                        // the update stops at this row.
                                        listener.showErrorDialogMessage(listener.getActivityContext().getResources().getString(R.string.alert_message_checksum_error), false);
                                    }
                                }
                            }

                        } else if (bootLoaderState.equalsIgnoreCase("49")) {
                            log(TAG, "📡 Action Received -> VERIFY_CHECK_SUM");
                            if (extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_CHECKSUM_STATUS")) {
                                String rowStatus = extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_CHECKSUM_STATUS");
                                // Only "01" counts as a passed image checksum. The exit command is
                                // then sent and the step moves to "59". Any other status is only
                                // logged, and the step stays "49".
                                if (rowStatus.equalsIgnoreCase("01")) {
                                    listener.getOtaFirmwareWrite().otaExitBootloaderCmd(listener.getCheckSumType());
                                    SharedPreferencesUtils.setString(listener.getActivityContext(), "PREF_BOOTLOADER_STATE", "59");
                                } else {
                                    loge(TAG, "checksum with status: " + rowStatus);
                                }
                            }
                        } else if (bootLoaderState.equalsIgnoreCase("59")) {
                            if (extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_EXIT_BOOTLOADER")) {
                                String exitBootloadValue = extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_EXIT_BOOTLOADER");
                                log("Fragment Exit bootloader response:" + exitBootloadValue);
                            }
                            // Reports the finish (100%) whether or not the exit reply carried a value.
                            listener.showProgress(listener.getFlashRowList().size(), listener.getFlashRowList().size());
                            log(TAG, "🎉 Firmware upgrade completed successfully! 🥳");
                        }

                        // This error check runs after whichever step was handled, and also when
                        // the stored step matched none of the branches. The device's error value
                        // is appended to the alert text.
                        if (extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_ERROR_OTA")) {
                            log(TAG, "📡 Action Received -> EXTRA_ERROR_OTA");
                            String errorValue = extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_ERROR_OTA");
                            listener.showErrorDialogMessage(listener.getActivityContext().getResources().getString(R.string.alert_message_ota_error) + errorValue, false);
                        }
                        break;
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                        log(TAG, "📡 Action Received -> ACTION_BOND_STATE_CHANGED");
                        // If the extra is missing, the default ERROR matches none of the cases
                        // below, so nothing is logged. Bond changes never alter the stored step.
                        final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                                BluetoothDevice.ERROR);

                        switch (state) {
                            case BluetoothDevice.BOND_BONDED:
                                log(TAG, "received broadcast for bonded");
                                break;
                            case BluetoothDevice.BOND_BONDING:
                                log(TAG, "received broadcast for bonding");
                                break;
                            case BluetoothDevice.BOND_NONE:
                                log(TAG, "received broadcast for not bonded");
                                break;
                        }
                        break;
                    default:
                        // Actions other than these two are only logged.
                        log(TAG, "received intent: " + action);
                        break;
                }
            } else {
                // A broadcast without an action is logged and otherwise ignored. The stored step
                // is left unchanged.
                loge(TAG, "⚠️ received intent with a null action");
            }
        }
    }
}
