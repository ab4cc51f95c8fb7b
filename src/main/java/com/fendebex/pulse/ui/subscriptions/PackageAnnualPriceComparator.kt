/*
 * Orders SbPackageInfo values by anualPrice, nulls first, and throws on any other argument type.
 */
package com.fendebex.pulse.ui.subscriptions

class PackageAnnualPriceComparator<T> : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        val original = (o1 as SbPackageInfo)
        val target = (o2 as SbPackageInfo)
        return compareValues(original.anualPrice, target.anualPrice)
    }

}
