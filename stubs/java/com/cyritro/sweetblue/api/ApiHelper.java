// Stand-in for SweetBlue's ApiHelper (renamed SweetBlue copy, not served by any registry): reads a licence key.
// The stand-in's key is plain text, four fields split by ':' - type:expirationMillis:packageName:flags
// (e.g. "1:4102444800000:com.fendebex.pulse:0").
package com.cyritro.sweetblue.api;

public class ApiHelper
{
    private ApiHelper() {}

    public static ApiKey getKeyFromString(String apiKey)
    {
        final String[] parts = apiKey.trim().split(":");
        if (parts.length != 4 || parts[2].isEmpty())
            throw new InvalidApiKeyException("The API key is malformed!");
        try
        {
            return new ApiKey(Integer.parseInt(parts[0]), Long.parseLong(parts[1]), parts[2], Integer.parseInt(parts[3]));
        }
        catch (NumberFormatException e)
        {
            throw new InvalidApiKeyException("The API key is malformed!");
        }
    }
}
