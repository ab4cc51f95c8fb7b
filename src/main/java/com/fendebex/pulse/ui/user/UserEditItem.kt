/*
 * One user-edit row's view type, title and optional value; the shorter constructors supply an
 * empty title and a null value.
 */
package com.fendebex.pulse.ui.user

class UserEditItem(
    val itemView: UserEditAdapter.ItemView,
    val title: String,
    val valueText: String?
) {
    constructor(itemViewType: UserEditAdapter.ItemView) : this(itemViewType, "", null)

    constructor(itemViewType: UserEditAdapter.ItemView, title: String) : this(itemViewType, title, null)
}
