/*
 * Looks up, in the Parse class Firmware, the newest firmware row a given Pulse device can move to,
 * and reports it through one listener. query filters by the device's model number and hardware
 * revision, then walks the results. It keeps each row whose revision beats the best so far and
 * whose minimum software major is no higher than the fixed major 3. The chosen row and a
 * comparison of the device's firmware against it go to onFirmwareQueried; no device gives (null,
 * -1), and no rows or Parse code 101 give (null, 0). Connection failures and other Parse errors go
 * to onInternetError.
 */
package com.fendebex.pulse.ui.fota;

import android.support.annotation.Nullable;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.fendebex.commons.util.SbLog;
import com.fendebex.pulse.data.model.pojos.RevisionString;
import com.fendebex.pulse.utilities.sbpulse.PulseDevice;

import java.util.ArrayList;
import java.util.List;

public class FirmwareGetter {

    /**
     * Read when the callback fires, so the last listener set before then receives the result; the
     * no-device, 101 and empty-list paths call it without a null check, so it must be set before
     * query.
     */
    FirmwareQueryListener mListener;

    public void setQueryListener(FirmwareQueryListener mListener) {
        this.mListener = mListener;
    }

    public void query(final @Nullable PulseDevice device) {
        // With no device there is nothing to match, so -1 is reported at once, before any network
        // work.
        if(device == null) {
            mListener.onFirmwareQueried(null, -1);
            return;
        }

        // A one-element list, so whereContainedIn matches on the device's hardware revision string
        // alone.
        List<String> newNames = new ArrayList<>();
        if(device != null) {
            newNames.add(device.getHardwareRevisionString().toString());
        }

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Firmware");
        query.whereEqualTo("modelNumber",  device.getModelNumber());
        query.whereContainedIn("compatibleHardwareRevision", newNames);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> firmwares, ParseException e) {
                if (e != null) {
                    // Parse code 100 means the connection failed and 101 means no object was
                    // found. Other error codes are reported through onInternetError.
                    if (e.getCode() == 100) { // internet error

                        if (mListener != null) {
                            mListener.onInternetError();
                        }
                    } else if(e.getCode() == 101){ //query returned zero objects
                        // No matching row is treated as no update, not as a failure.
                        SbLog.log("up to date?");
                        mListener.onFirmwareQueried(null, 0);
                    } else if (mListener != null) {
                        mListener.onInternetError();
                    }
                } else if (e == null && firmwares != null && firmwares.size() > 0) {
                    ParseObject theFirmware = null;
                    // Stays 0 when no row passes both tests, so the listener hears up to date with
                    // a null firmware.
                    int fresult = 0;
                    //pick the highest revision that this app version supports
                    RevisionString theNextFirmware;
                    // The baseline for higher; each accepted row replaces it, so later rows must
                    // beat the best one accepted so far, not just the device.
                    RevisionString oldFirmware = device.getFirmwareString();
                    for (int i = 0; i < firmwares.size(); i++) {
                        ParseObject firmware = firmwares.get(i);
                        theNextFirmware = new RevisionString((firmware.getString("firmwareRevision")));

                        //check if revision is higher
                        int fresult2 = theNextFirmware.compareTo(oldFirmware);

                        //check if we are in range
                        String minimumSoftwareRevision = firmware.getString("minimumSoftwareRevision");
                        // Used when the row has no minimumSoftwareRevision; it exceeds the major 3
                        // below, so such a row counts as out of range.
                        int minimumsoftwaremajor = 2000000;
                        if (minimumSoftwareRevision != null) {
                            String[] minimumsoftwarearray = minimumSoftwareRevision.split("\\.");
                            if (minimumsoftwarearray.length > 0) {
                                // Only the major part counts: "2.5.1" gives 2, and a non-numeric
                                // major makes parseInt throw NumberFormatException.
                                minimumsoftwaremajor = Integer.parseInt(minimumsoftwarearray[0]);
                            }
                        }
                        // A fixed value, so softwaremajor is always 3.
                        String softwareRevision = "3.0.0";
                        String[] softwareversionarray = softwareRevision.split("\\.");
                        int softwaremajor = Integer.parseInt(softwareversionarray[0]);
                        int fresult3 = 0; //-1 if not in range, 1 if in range
                        // For example, a minimum of "3.1" gives 3 and the row is in range, while
                        // "4.0" gives 4 and the row is skipped.
                        if (softwaremajor >= minimumsoftwaremajor) {
                            fresult3 = 1;
                        } else {
                            fresult3 = -1;
                        }

                        //if both ok set firmware to this one, continue loop
                        if (fresult2 > 0 && fresult3 > 0) {
                            theFirmware = firmware;
                            oldFirmware = theNextFirmware;
                        }
                    }
                    if (theFirmware != null) {
                        String hwfirmwareRevision = theFirmware.getString("firmwareRevision");
                        // The result of compareToAnotherFirmwareRevisionString is passed on
                        // unchanged; the check fragment treats 0 and -1 specially and any other
                        // value as update available.
                        fresult = device.getFirmwareString().compareToAnotherFirmwareRevisionString(hwfirmwareRevision);
                    }
                    if (mListener != null) {
                        mListener.onFirmwareQueried(theFirmware, fresult);
                    }

                } else if (e == null && firmwares != null && firmwares.isEmpty()) {
                    // An empty result is reported as up to date; a null list with no error gives
                    // no callback.
                    mListener.onFirmwareQueried(null, 0);
                }
            }
        });
    }


    public interface FirmwareQueryListener {

        /**
         * comparison is -1 for no device and 0 when no newer compatible row exists; otherwise it
         * comes from the device's revision comparison.
         */
        void onFirmwareQueried(@Nullable ParseObject firmware, int comparison);

        void onInternetError();
    }
}
