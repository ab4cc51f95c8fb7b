package com.fendebex.pulse.ui.library.data.datasrc

/**
 * Contract shared by all data sources that back a displayed list, such as [LibraryDataSource]
 * and its subclasses.
 *
 */
interface DataSourceContract {

    /**
     * Returns the size of the List provided by the data source
     * @return Int with the Count of members on the List
     */
    fun sizeOfList() : Int

}
