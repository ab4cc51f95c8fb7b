/*
 * Orders UUIDs by comparing their string forms lexicographically, not with UUID.compareTo.
 */
package com.fendebex.bluetooth.transport.nordic

import java.util.UUID

internal val uuidStringComparator = Comparator<UUID> { left, right ->
    left.toString().compareTo(right.toString())
}
