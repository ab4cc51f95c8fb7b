/*
 * Gathers app and device diagnostics and returns them as custom ticket fields, while also writing
 * a readable summary of most of the same values into the static details string. getCustomFields
 * builds both and calls getBatteryLevel, which reads the last battery broadcast. details is shared
 * static state that each getCustomFields call rewrites, so it holds data only after that call.
 */
package com.fendebex.pulse.zendesk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;

import com.zendesk.sdk.model.DeviceInfo;
import com.zendesk.sdk.model.MemoryInformation;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.util.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ZenDeskUtility {

    public static String details;
    /**
     * These are ticket field ids, and getCustomFields pairs each collected value with one of them.
     */
    private static final long TICKET_FIELD_APP_VERSION = 24328555L;
    private static final long TICKET_FIELD_OS_VERSION = 24273979L;
    private static final long TICKET_FIELD_DEVICE_MODEL = 24273989L;
    private static final long TICKET_FIELD_DEVICE_MEMORY =  24273999L;
    private static final long TICKET_FIELD_DEVICE_FREE_SPACE =  24274009L;
    private static final long TICKET_FIELD_DEVICE_BATTERY_LEVEL = 24274019L;

    public static List<CustomField> getCustomFields(Activity activity){
        final DeviceInfo deviceInfo = new DeviceInfo(activity);
        final MemoryInformation memoryInformation = new MemoryInformation(activity);
        String appVersion;
        try {
            appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package leaves the version empty, so the field reads just "version_".
            appVersion = "";
        }

        final String appVersionField = String.format(Locale.US, "version_%s", appVersion);
        // This is assigned with = so each call replaces the previous summary instead of appending
        // to it.
        details = "\n\n\n" + "AppVersion:" + "......." + appVersionField +"\n";

        final String osVersion = String.format(Locale.US, "Android %s, Version %s",
                deviceInfo.getVersionName(), deviceInfo.getVersionCode());
        details += "System Version:" + "......." + osVersion + "\n";

        final String deviceModel = String.format(Locale.US, "%s, %s, %s", deviceInfo.getModelName(),
                deviceInfo.getModelDeviceName(), deviceInfo.getModelManufacturer());
        details += "Phone Model:" + "......." + deviceModel + "\n";

        final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // The cast to long comes before the multiplication so large totals do not overflow int:
        // 4096-byte blocks times 1,000,000 free blocks is 4,096,000,000, which is above the int
        // maximum.
        final long bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        final String freeSpace = FileUtils.humanReadableFileSize(bytesAvailable);

        details += "Free Space:" + "......." + freeSpace + "\n";

        // The percent sign is passed as an argument, so a level of 73.44 prints as "73.4 %".
        final String batteryLevel = String.format(Locale.US, "%.1f %s", getBatteryLevel(activity),"%");
        details += "Phone Battery Level:" + "......." + batteryLevel + "\n";

        final List<CustomField> customFields = new ArrayList<>();
        customFields.add(new CustomField(TICKET_FIELD_APP_VERSION, appVersionField));
        customFields.add(new CustomField(TICKET_FIELD_OS_VERSION, osVersion));
        customFields.add(new CustomField(TICKET_FIELD_DEVICE_MODEL, deviceModel));
        // Memory usage goes only into the fields and is not added to details.
        customFields.add(new CustomField(TICKET_FIELD_DEVICE_MEMORY, memoryInformation.formatMemoryUsage()));
        customFields.add(new CustomField(TICKET_FIELD_DEVICE_FREE_SPACE, freeSpace));
        customFields.add(new CustomField(TICKET_FIELD_DEVICE_BATTERY_LEVEL, batteryLevel));

        return customFields;
    }

    public static float getBatteryLevel(Context context) {
        // Battery state is a sticky broadcast, so no receiver is needed to read it
        final Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // An absent extra yields -1, and the check below then reports a fixed 50 percent.
        final int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        if (level == -1 || scale == -1) {
            return 50.0f;
        }

        // The float casts avoid integer division; for example, a level of 150 on a scale of 200
        // gives 75.0.
        return ((float)level / (float)scale) * 100.0f;
    }
}
