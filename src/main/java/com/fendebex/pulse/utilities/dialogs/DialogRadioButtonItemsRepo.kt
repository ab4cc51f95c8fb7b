/*
 * Turns an array of labels into unselected radio items whose id is each label's index. For
 * example, ["A","B"] gives items with ids 0 and 1.
 */
package com.fendebex.pulse.utilities.dialogs

class DialogRadioButtonItemsRepo {
    companion object {
        fun getRadioItems(
            items: Array<String>,
        ): ArrayList<DialogRadioButtonItem> {

            val itemsArrayList = ArrayList<DialogRadioButtonItem>()
            for ((index, item) in items.withIndex()) {
                itemsArrayList.add(
                    DialogRadioButtonItem(
                        id = index, // used to specify row index
                        title = item,
                    )
                )
            }
            return itemsArrayList
        }
    }
}
