// Stand-in for SweetBlue's DefaultScanFilter (renamed SweetBlue copy, not served by any registry): lets a scan
// report only devices that advertise one of the given services.
package com.cyritro.sweetblue.defaults;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class DefaultScanFilter
{
    private final List<UUID> serviceUuids;

    public DefaultScanFilter(Collection<UUID> serviceUuids)
    {
        this.serviceUuids = new ArrayList<>(serviceUuids);
    }

    /** An empty list lets every device through. */
    public boolean accept(UUID[] advertisedServices)
    {
        if (serviceUuids.isEmpty()) return true;
        for (UUID uuid : advertisedServices)
        {
            if (serviceUuids.contains(uuid)) return true;
        }
        return false;
    }
}
