/*
 * Checks at runtime that an API key, either passed in or read from the sweetblue_api_key.txt
 * asset, fits the running app, and throws an exception at the first check that fails. verifyApiKey
 * parses the key through ApiHelper, checks its expiry according to the key type, then checks its
 * package name. Type 4 needs a case-insensitive prefix match and must not come from a listed
 * store; other types need an exact match. The class keeps no state.
 */
package com.cyritro.sweetblue.api;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class P_ApiManager
{

    // Keys (other than type 2) expiring before this time cannot be used with this version
    private static final long BUILD_EXPIRATION_MILLIS = 1602688891924L;


    /**
     * The private constructor blocks instantiation; every member is static.
     */
    private P_ApiManager() {}

    public static void verifyApiKey(final Context context, String apiKey)
    {
        // A null or empty argument falls back to the asset file; a missing or unreadable file
        // leaves the key empty, and the next check rejects it.
        if (TextUtils.isEmpty(apiKey))
        {
            apiKey = loadKeyFile(context);
        }
        if (TextUtils.isEmpty(apiKey))
            throw new InvalidApiKeyException("API key has not been set! Please put your api key into a file called sweetblue_api_key.txt in your assets folder.");
        final ApiKey key = ApiHelper.getKeyFromString(apiKey);
        final int type = key.getType();

        // Type 2 skips both expiry checks. Any other type fails if it expires before the build
        // cutoff, and type 3 also fails once its expiration has passed.
        if (type != 2) {
            if (key.getType() == 3 && key.getExpirationDate() < System.currentTimeMillis())
                throw new ExpiredApiKeyException("The demo API key provided has expired! Please go to https://licensing.example/purchase to purchase a license.");
            if (key.getExpirationDate() < BUILD_EXPIRATION_MILLIS)
                throw new ExpiredApiKeyException("The API key provided is expired, and cannot use this version of SweetBlue!");
        }

        final String packaageName = context.getPackageName();
        if (type == 4)
        {
            if (!verifyDebugPackageName(packaageName, key.getPackageName()))
                throw new InvalidApiKeyException("Package name doesn't match for the provided api key!");
            // Debug packages should NOT be installed from the store!
            if (installedFromAppStore(context))
                throw new InvalidApiKeyException("Debug keys cannot be used in production apps!");
        }
        else
        {
            if (!packaageName.equals(key.getPackageName()))
                throw new InvalidApiKeyException("Package name doesn't match for the provided api key!");
        }

        key.getFlags();
    }


    /**
     * Both strings are lowercased with Locale.US so the result does not depend on the device
     * locale. For example, key "com.foo" accepts "com.foo.debug" and also "com.foobar". A null
     * argument throws NullPointerException.
     */
    static boolean verifyDebugPackageName(final String projectPackage, final String keyPackage)
    {
        String proj = projectPackage.toLowerCase(Locale.US);
        String key = keyPackage.toLowerCase(Locale.US);
        return proj.startsWith(key);
    }


    /**
     * The file's lines are joined with no separator, so line breaks are dropped. Any exception,
     * including a missing asset, returns null.
     */
    private static String loadKeyFile(Context context)
    {
        final AssetManager manager = context.getAssets();
        try {
            final StringBuilder str = new StringBuilder();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(manager.open("sweetblue_api_key.txt")));
            String line;
            while ((line = reader.readLine()) != null)
            {
                str.append(line);
            }
            reader.close();
            return str.toString();
        }
        catch(Exception e) {}
        return null;
    }


    /**
     * A null installer, which is returned when the installing package is unknown, counts as not
     * from a store.
     */
    private static boolean installedFromAppStore(final Context context)
    {
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback", "com.amazon.venezia", "com.sec.android.app.samsungapps"));
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

        return installer != null && validInstallers.contains(installer);
    }

}
