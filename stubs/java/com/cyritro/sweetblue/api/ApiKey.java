// Stand-in for SweetBlue's ApiKey (renamed SweetBlue copy, not served by any registry): the fields of a licence
// key that P_ApiManager.verifyApiKey checks.
package com.cyritro.sweetblue.api;

public class ApiKey
{
    private final int type;
    private final long expirationDate;
    private final String packageName;
    private final int flags;

    ApiKey(int type, long expirationDate, String packageName, int flags)
    {
        this.type = type;
        this.expirationDate = expirationDate;
        this.packageName = packageName;
        this.flags = flags;
    }

    public int getType() { return type; }
    public long getExpirationDate() { return expirationDate; }
    public String getPackageName() { return packageName; }
    public int getFlags() { return flags; }
}
