/*
 * Lets callers ask any data source how many rows it lists.
 */
package com.fendebex.library.data.datasrc

interface DataSourceContract {
    fun sizeOfList(): Int
}
