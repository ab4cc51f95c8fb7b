/*
 * Models a home reminder row whose id and text default to fixed values.
 */
package com.fendebex.home.v4.model.practice

import com.fendebex.home.v4.model.HomeRowModel

data class PracticeReminderRowModel(
    override val id: String = "practice_reminder",
    val textAsReminder: String? = "Lets practice together today!"
) : HomeRowModel
