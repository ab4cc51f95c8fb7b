/*
 * Builds the App Dock rows shown in device settings, lets the user rearrange them, and converts
 * them to and from the packed firmware form. decodeConfiguration unpacks firmware bytes into
 * four-bit IDs. getItemsList turns those IDs into header and app rows for each device model.
 * moveItem and moveToOtherSection then rearrange rows between the included section, which runs up
 * to the second header row, and the excluded section after it. mergeVisibleConfiguration turns the
 * edited rows back into bytes and keeps the firmware IDs that were never shown, so it needs the
 * sixteen-ID firmware menu along with the rows as first shown and as edited.
 */
package com.fendebex.pulse.ui.settings.device.fragments.coreappdock.utils

import android.content.Context

import com.fendebex.bluetooth.wearable.settings.appdock.AppDockConfiguration
import com.fendebex.bluetooth.wearable.settings.appdock.AppDockConfigurationCodec
import com.fendebex.commons.R
import com.fendebex.commons.util.CountryCode
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.constants.CoreProductIdentifier
import com.fendebex.pulse.ui.settings.device.fragments.coreappdock.model.app_dock.AppDockModel

object AppDockItems {
    /**
     * ID 0 separates included from excluded IDs in the firmware menu and pads it to sixteen
     * entries. It is also the id of the "not included" header row, which is why that header counts
     * as the delimiter in protocolIds.
     */
    private const val APP_DOCK_DELIMITER_ID = 0
    private const val APP_DOCK_CONTACT_TUNER_ID = 3
    private const val APP_DOCK_MICROPHONE_TUNER_ID = 10
    private const val APP_DOCK_SETTINGS_ID = 9

    private const val APP_IDS_PER_BYTE = 2
    /**
     * Turns the Byte into 0..255 before the nibble range check, so any byte above 0x0F, including
     * one that is negative as a Byte, fails the check.
     */
    private const val UNSIGNED_BYTE_MASK = 0xFF
    private const val APP_ID_HIGH_NIBBLE_SHIFT = 4

    // UI-only section row IDs carry no protocol bits and can never collide with a four-bit
    // firmware App ID.
    private const val UI_ONLY_ID_START = 900

    /**
     * Maps each menu ID, in menu order, to a row; IDs with no branch in the when, such as 14 or
     * 15, produce no row. Example: menu [1, 9, 0, 2] gives the include header, Metronome,
     * Settings, the "not included" header, then Setlists.
     */
    fun getItemsList(device: SbDevice, context: Context, menu: ArrayList<Byte>): List<AppDockModel> {
        val itemList = mutableListOf<AppDockModel>()

        // The include header always comes first, so index 0 is a header and the second sectionType
        // 1001 row marks where the excluded section begins.
        itemList.add(
            AppDockModel(
                id = 901,
                title = context.getString(R.string.SB_APP_DOCK_SECTION_HEADER_INCLUDE),
                sectionType = 1001
            )
        )

        for (item in menu) {
            // Only one "not included" header is shown, even if the menu repeats the delimiter
            if (item == 0.toByte() && itemList.contains(
                    AppDockModel(
                        id = 0,
                        title = context.getString(R.string.SB_APP_DOCK_SECTION_HEADER_NOT_INCLUDE),
                        sectionType = 1001
                    )
                )
            ) {
                continue
            }

            // Skip these items for CORE version at the moment
            if(device is CoreDevice && device.productIdentifer == CoreProductIdentifier.CORE) {
                // On CORE, IDs 11 and 10 get no row. They stay in the firmware menu because
                // mergeVisibleConfiguration keeps them as hidden IDs.
                if (item == 11.toByte() || item == 10.toByte()) {
                    continue
                }
            }

            // On CORE2 and SPARK with contact tuning locked, ID 3 gets no row, so it can't be
            // shown or moved.
            if (
                device is CoreDevice
                && (device.productIdentifer == CoreProductIdentifier.CORE2 || device.productIdentifer == CoreProductIdentifier.SPARK)
                && !device.isContactTunerUnlocked
                && item == APP_DOCK_CONTACT_TUNER_ID.toByte()
            ) {
                continue
            }

            when (item.toInt()) {
                1 -> itemList.add(
                    AppDockModel(
                        id = 1,
                        title = context.getString(R.string.APP_DOCK_METRONOME),
                        sectionType = 1002
                    )
                )
                2 -> itemList.add(
                    AppDockModel(
                        id = 2,
                        title = context.getString(R.string.APP_DOCK_SETLISTS),
                        sectionType = 1002
                    )
                )
                3 -> itemList.add(
                    AppDockModel(
                        id = APP_DOCK_CONTACT_TUNER_ID,
                        title = context.getString(R.string.APP_DOCK_CONTACT_TUNER),
                        sectionType = 1002
                    )
                )
                4 -> itemList.add(
                    AppDockModel(
                        id = 4,
                        title = context.getString(R.string.APP_DOCK_RHYTHM),
                        sectionType = 1002
                    )
                )
                5 -> itemList.add(
                    AppDockModel(
                        id = 5,
                        title = context.getString(R.string.APP_DOCK_DECIBELS),
                        sectionType = 1002
                    )
                )
                6 -> itemList.add(
                    AppDockModel(
                        id = 6,
                        title = context.getString(R.string.APP_DOCK_TIMER),
                        sectionType = 1002
                    )
                )
                7 -> itemList.add(
                    AppDockModel(
                        id = 7,
                        title = context.getString(R.string.APP_DOCK_STOPWATCH),
                        sectionType = 1002
                    )
                )
                8 -> itemList.add(
                    AppDockModel(
                        id = 8,
                        title = context.getString(R.string.APP_DOCK_ALARM),
                        sectionType = 1002
                    )
                )
                // Settings is the only row built with isDeletable false. moveItem keeps it in the
                // included section, and moveToOtherSection refuses to move it.
                APP_DOCK_SETTINGS_ID -> itemList.add(
                    AppDockModel(
                        id = APP_DOCK_SETTINGS_ID,
                        title = context.getString(R.string.APP_DOCK_SETTINGS),
                        sectionType = 1002,
                        isDeletable = false
                    )
                )
                APP_DOCK_MICROPHONE_TUNER_ID -> itemList.add(
                    AppDockModel(
                        id = APP_DOCK_MICROPHONE_TUNER_ID,
                        title = context.getString(R.string.APP_DOCK_MICROPHONE_TUNER),
                        sectionType = 1002
                    )
                )
                11 -> itemList.add(
                    AppDockModel(
                        id = 11,
                        title = context.getString(R.string.APP_DOCK_TRACK),
                        sectionType = 1002
                    )
                )
                12 -> itemList.add(
                    AppDockModel(
                        id = 12,
                        title = context.getString(R.string.APP_DOCK_CIRCLE_OF_FIFTHS),
                        sectionType = 1002
                    )
                )
                13 -> itemList.add(
                    AppDockModel(
                        id = 13,
                        title = context.getString(R.string.FIND_MY_PHONE),
                        sectionType = 1002
                    )
                )

                APP_DOCK_DELIMITER_ID -> itemList.add(
                    AppDockModel(
                        id = 0,
                        title = context.getString(R.string.SB_APP_DOCK_SECTION_HEADER_NOT_INCLUDE),
                        sectionType = 1001
                    )
                )
            }
        }

        // When contact tuning is unlocked but the firmware menu lacks ID 3, the row is added to
        // the included section. mergeSectionPreservingHiddenIds allows for this by accepting ID 3
        // even when the firmware section lacks it.
        if (
            device is CoreDevice
            && (device.productIdentifer == CoreProductIdentifier.CORE2 || device.productIdentifer == CoreProductIdentifier.SPARK)
            && device.isContactTunerUnlocked
        ) {
            val alreadyInMenu = itemList.any { it.id == APP_DOCK_CONTACT_TUNER_ID }
            if (!alreadyInMenu) {
                insertContactTuner(itemList, context)
            }
        }

        if (
            device is CoreDevice
            && (device.productIdentifer == CoreProductIdentifier.CORE2 || device.productIdentifer == CoreProductIdentifier.SPARK)
            && !device.isContactTunerUnlocked
            && !CountryCode.isUSUser(context)
        ) {
            // These rows are added after every app row and use UI-only IDs and sectionTypes 1003
            // and 1004. protocolIds drops them, and excludedSectionEndIndex stops at them.
            itemList.add(
                AppDockModel(
                    902,
                    context.getString(R.string.APP_DOCK_UNLOCK_CONTACT_TUNING_TITLE),
                    context.getString(R.string.APP_DOCK_UNLOCK_CONTACT_TUNING_SUBTITLE),
                    context.getString(R.string.LEARN_MORE_BUTTON_TITLE),
                    sectionType = 1003
                )
            )
            itemList.add(
                AppDockModel(
                    903,
                    context.getString(R.string.DEVICE_SETTINGS_ENTER_UNLOCK_CODE_FOR_CONTACT_TUNING),
                    sectionType = 1004
                )
            )
        }

        return itemList
    }

    /**
     * Example: rows [header 901, 1, 9, header 0, 2] with no microphone tuner give an include end
     * of 3 and Settings at 2, so ID 3 is inserted at 2, giving [901, 1, 3, 9, 0, 2].
     */
    private fun insertContactTuner(itemList: MutableList<AppDockModel>, context: Context) {
        val includeSectionEnd = includedSectionEndIndex(itemList)
        val microphoneIndex = itemList.withIndex().firstOrNull { (index, item) ->
            item.id == APP_DOCK_MICROPHONE_TUNER_ID && index < includeSectionEnd
        }?.index ?: -1
        val settingsIndex = itemList.withIndex().firstOrNull { (index, item) ->
            item.id == APP_DOCK_SETTINGS_ID && index < includeSectionEnd
        }?.index ?: -1
        // The contact tuner goes right after the microphone tuner if one is included, otherwise
        // just before Settings, otherwise at the end of the included section. coerceIn keeps the
        // index valid for add.
        val insertAt = when {
            microphoneIndex >= 0 -> microphoneIndex + 1
            settingsIndex >= 0 -> settingsIndex
            else -> includeSectionEnd
        }.coerceIn(0, itemList.size)
        itemList.add(
            insertAt,
            AppDockModel(
                id = APP_DOCK_CONTACT_TUNER_ID,
                title = context.getString(R.string.APP_DOCK_CONTACT_TUNER),
                sectionType = 1002
            )
        )
    }

    // Each byte holds two four-bit app IDs, high nibble first.
    fun decodeConfiguration(data: ByteArray?): ArrayList<Byte> {
        val decodedVisibleIds = ArrayList<Byte>()
        // A null array gives an empty list. Otherwise the list has exactly twice as many IDs as
        // there are bytes.
        if (data != null) {
            for (encodedId in data) {
                // Masking after the shift drops the sign-extension bits, so a byte 0x9A, negative
                // as a Byte, decodes to 9 and then 10.
                decodedVisibleIds.add(((encodedId.toInt() shr APP_ID_HIGH_NIBBLE_SHIFT) and 0x0F).toByte())
                decodedVisibleIds.add((encodedId.toInt() and 0x0F).toByte())
            }
        }

        return decodedVisibleIds
    }

    // Packs the protocol IDs, padded with delimiters to sixteen, into eight bytes (high nibble first).
    @Deprecated(
        message = "Use mergeVisibleConfiguration to preserve hidden firmware app IDs."
    )
    /**
     * Rows with ids of 900 and above are skipped. Only the first sixteen protocol IDs are packed;
     * any beyond that are ignored.
     */
    fun encodeConfiguration(list: List<AppDockModel>): ByteArray {
        val ids = ArrayList<Int>()
        for (model in list) {
            if (model.id < UI_ONLY_ID_START) {
                ids.add(model.id)
            }
        }
        while (ids.size < 16) {
            ids.add(APP_DOCK_DELIMITER_ID)
        }
        val encoded = MutableList(8) { 0.toByte() }
        for (i in encoded.indices) {
            val index = i * APP_IDS_PER_BYTE
            // Example: ids [1, 2, 0, ...] give byte 0 as 0x12, and the padding pairs give 0x00.
            encoded[i] = ((ids[index] shl APP_ID_HIGH_NIBBLE_SHIFT) or ids[index + 1]).toByte()
        }
        return encoded.toByteArray()
    }

    /**
     * Splits the firmware menu and both row projections at their delimiter and merges each section
     * separately. The result is rejoined as included + 0 + excluded and padded with zeros to
     * sixteen IDs. Any failed require throws IllegalArgumentException and no bytes are produced.
     */
    fun mergeVisibleConfiguration(
        authoritativeMenu: List<Byte>,
        originalVisibleItems: List<AppDockModel>,
        updatedVisibleItems: List<AppDockModel>
    ): ByteArray {
        require(authoritativeMenu.size == 16) {
            "An authoritative App Dock menu must contain exactly sixteen IDs."
        }
        val authoritativeIds = authoritativeMenu.map { it.toInt() and UNSIGNED_BYTE_MASK }
        require(authoritativeIds.all { it in 0..0x0F }) {
            "Every authoritative App Dock ID must fit in one four-bit nibble."
        }

        // protocolIds drops header 901 and the unlock rows, so the "not included" header's id 0
        // must be the single delimiter in each projection.
        val originalIds = protocolIds(originalVisibleItems)
        val updatedIds = protocolIds(updatedVisibleItems)
        require(originalIds.count { it == APP_DOCK_DELIMITER_ID } == 1) {
            "The original visible App Dock projection must contain one delimiter."
        }
        require(updatedIds.count { it == APP_DOCK_DELIMITER_ID } == 1) {
            "The updated visible App Dock projection must contain one delimiter."
        }

        // Only the first 0 ends the included section. Later zeros in the excluded part are padding
        // and are filtered out before merging.
        val authoritativeDelimiter = authoritativeIds.indexOf(APP_DOCK_DELIMITER_ID)
        require(authoritativeDelimiter >= 0) {
            "The authoritative App Dock menu must contain a delimiter."
        }
        val originalDelimiter = originalIds.indexOf(APP_DOCK_DELIMITER_ID)
        val updatedDelimiter = updatedIds.indexOf(APP_DOCK_DELIMITER_ID)
        val includedOrder = mergeSectionPreservingHiddenIds(
            authoritativeIds.take(authoritativeDelimiter),
            originalIds.take(originalDelimiter),
            updatedIds.take(updatedDelimiter)
        )
        val excludedOrder = mergeSectionPreservingHiddenIds(
            authoritativeIds.drop(authoritativeDelimiter + 1).filterNot { it == APP_DOCK_DELIMITER_ID },
            originalIds.drop(originalDelimiter + 1),
            updatedIds.drop(updatedDelimiter + 1)
        )
        val mergedMenu = includedOrder + APP_DOCK_DELIMITER_ID + excludedOrder
        // Merging can only add IDs to a section, for example the contact tuner added by
        // getItemsList, so the total is checked against the sixteen-slot width before padding.
        require(mergedMenu.size <= 16) {
            "A visible App Dock edit cannot exceed the firmware menu width."
        }
        val fullMenu = mergedMenu + List(16 - mergedMenu.size) { APP_DOCK_DELIMITER_ID }
        return AppDockConfigurationCodec.encode(AppDockConfiguration(fullMenu))
    }

    private fun protocolIds(items: List<AppDockModel>): List<Int> =
        items.mapNotNull { item -> item.id.takeIf { it < UI_ONLY_ID_START } }

    /**
     * Returns the updated visible order with each run of hidden firmware IDs kept at the same
     * position in the visible sequence. Example: firmware [1, 11, 2, 9], original [1, 2, 9],
     * updated [2, 1, 9] gives regions [[], [11], [], []] and result [2, 11, 1, 9].
     */
    private fun mergeSectionPreservingHiddenIds(
        authoritativeIds: List<Int>,
        originalVisibleIds: List<Int>,
        updatedVisibleIds: List<Int>
    ): List<Int> {
        // ID 3 may be visible without being in the firmware section, because getItemsList can
        // insert it.
        require(originalVisibleIds.all { it in authoritativeIds || it == APP_DOCK_CONTACT_TUNER_ID }) {
            "The visible App Dock section does not match its authoritative menu."
        }

        // The original visible IDs, plus updated ones already in this firmware section, decide
        // which firmware IDs start a new region. IDs moved in from the other section never split a
        // region.
        val effectiveVisibleIds = LinkedHashSet(originalVisibleIds).apply {
            addAll(updatedVisibleIds.filterTo(mutableListOf()) { it in authoritativeIds })
        }
        // Region 0 holds the hidden IDs before the first visible one, and region k holds those
        // after the k-th visible firmware ID.
        val hiddenRegions = mutableListOf<MutableList<Int>>(mutableListOf())
        authoritativeIds.forEach { id ->
            if (id in effectiveVisibleIds) hiddenRegions.add(mutableListOf())
            else hiddenRegions.last().add(id)
        }
        // Removing IDs that are now visible keeps each ID in the merged output only once.
        hiddenRegions.forEach { region -> region.removeAll(updatedVisibleIds.toSet()) }

        val mergedOrder = mutableListOf<Int>()
        // Region i is written before the i-th updated ID. getOrNull covers a section that grew
        // beyond the number of regions, and leftover regions are appended after the loop.
        updatedVisibleIds.forEachIndexed { index, visibleId ->
            mergedOrder.addAll(hiddenRegions.getOrNull(index).orEmpty())
            mergedOrder.add(visibleId)
        }
        hiddenRegions.drop(updatedVisibleIds.size).forEach { region -> mergedOrder.addAll(region) }
        return mergedOrder
    }

    /**
     * Every path returns a new list, unchanged when the drag isn't allowed. Only app rows
     * (sectionType 1002) can be dragged, and the cases are checked in order, so the first match
     * wins.
     */
    fun moveItem(list: List<AppDockModel>, from: Int, to: Int): List<AppDockModel> {
        if (!canDragAppRow(list, from)) {
            return list.toMutableList()
        }

        if (from == to) {
            return list.toMutableList()
        }

        val secondHeaderIndex = secondSectionHeaderIndex(list)
        val includeSectionEnd = includedSectionEndIndex(list)
        val sourceInIncludeSection = isIndexInIncludeSection(list, from, secondHeaderIndex)
        val targetInIncludeSection = isIndexInIncludeSection(list, to, secondHeaderIndex)
        val destinationIsDraggableApp = canDragAppRow(list, to)

        // A non-deletable row dropped outside the included section lands at the end of the
        // included section instead.
        if (isLockedInInclude(list, from) && targetInIncludeSection.not()) {
            return moveAppToInsertionIndex(list, from, includeSectionEnd)
        }

        // Across sections the row lands just before the target. Example: [H, 1, 2, H0, 5, 6] from
        // 1 to 4 gives [H, 2, H0, 1, 5, 6].
        if (destinationIsDraggableApp && sourceInIncludeSection != targetInIncludeSection) {
            return moveAppToInsertionIndex(list, from, to)
        }

        // Within one section the row takes the target's index. Example: [H, 1, 2, 9] from 1 to 3
        // gives [H, 2, 9, 1].
        if (destinationIsDraggableApp) {
            return moveAppToIndex(list, from, to)
        }

        // Dropping an excluded row on the second header moves it to the bottom of the included
        // section. An included row dropped there falls through to the next check and lands at the
        // top of the excluded section.
        if (to == secondHeaderIndex && sourceInIncludeSection.not()) {
            return moveAppToInsertionIndex(list, from, includeSectionEnd)
        }

        if (isSectionHeader(list, to)) {
            return moveAppToInsertionIndex(list, from, to + 1)
        }

        // A drop on a non-app row past the second header, such as an unlock row, or past the end
        // of the list, appends to the excluded app rows.
        if (secondHeaderIndex >= 0 && to > secondHeaderIndex) {
            return moveAppToInsertionIndex(list, from, excludedSectionEndIndex(list))
        }

        return list.toMutableList()
    }

    /**
     * Swaps a deletable app row to the other section: an included row goes to the top of the
     * excluded section, and an excluded row to the bottom of the included one. Without a second
     * header, nothing moves.
     */
    fun moveToOtherSection(list: List<AppDockModel>, from: Int): List<AppDockModel> {
        if (from !in list.indices) return list.toMutableList()
        val item = list[from]
        if (!item.isDeletable || item.sectionType != 1002) {
            return list.toMutableList()
        }

        val sourceInIncludeSection = isIndexInIncludeSection(list, from)
        val secondHeaderIndex = secondSectionHeaderIndex(list)
        val movedItemTargetIndex = when {
            sourceInIncludeSection && secondHeaderIndex >= 0 -> secondHeaderIndex + 1
            sourceInIncludeSection -> return list.toMutableList()
            else -> includedSectionEndIndex(list)
        }

        return moveAppToInsertionIndex(list, from, movedItemTargetIndex)
    }

    /**
     * Uses indexOf, so the first row equal to model decides the result.
     */
    fun isAppIncluded(list: List<AppDockModel>, model: AppDockModel): Boolean {
        val index = list.indexOf(model)
        if (index < 0) return false

        return isIndexInIncludeSection(list, index)
    }

    private fun isIndexInIncludeSection(
        list: List<AppDockModel>,
        index: Int,
        secondHeaderIndex: Int = secondSectionHeaderIndex(list)
    ): Boolean {
        if (index !in list.indices) return false
        // Without a second header, every index in range, header included, counts as included.
        if (secondHeaderIndex < 0) return true

        return index < secondHeaderIndex
    }

    private fun canDragAppRow(list: List<AppDockModel>, index: Int): Boolean {
        return list.getOrNull(index)?.sectionType == 1002
    }

    private fun isLockedInInclude(list: List<AppDockModel>, index: Int): Boolean {
        val item = list.getOrNull(index) ?: return false
        return item.sectionType == 1002 && item.isDeletable.not()
    }

    private fun isSectionHeader(list: List<AppDockModel>, index: Int): Boolean {
        return list.getOrNull(index)?.sectionType == 1001
    }

    private fun moveAppToIndex(
        list: List<AppDockModel>,
        fromIndex: Int,
        toIndex: Int
    ): List<AppDockModel> {
        if (fromIndex !in list.indices || toIndex !in list.indices) return list.toMutableList()
        if (fromIndex == toIndex) return list.toMutableList()

        return list.toMutableList().apply {
            add(toIndex, removeAt(fromIndex))
        }
    }

    private fun moveAppToInsertionIndex(
        list: List<AppDockModel>,
        fromIndex: Int,
        insertionIndex: Int
    ): List<AppDockModel> {
        if (fromIndex !in list.indices) return list.toMutableList()

        return list.toMutableList().apply {
            val item = removeAt(fromIndex)
            // insertionIndex refers to the list before removal, so it is reduced by one when the
            // removed row sat above it. Example: from 1 with insertion 4 adds at 3, just before
            // the row that was at 4.
            val targetIndex = if (fromIndex < insertionIndex) {
                insertionIndex - 1
            } else {
                insertionIndex
            }
            add(targetIndex.coerceIn(0, size), item)
        }
    }

    private fun secondSectionHeaderIndex(list: List<AppDockModel>): Int {
        var headerCount = 0
        // The return inside the forEachIndexed lambda leaves the whole function, because
        // forEachIndexed is inline.
        list.forEachIndexed { index, item ->
            if (item.sectionType == 1001) headerCount++
            if (headerCount == 2) return index
        }

        return -1
    }

    private fun includedSectionEndIndex(list: List<AppDockModel>): Int {
        return secondSectionHeaderIndex(list).takeIf { it >= 0 } ?: list.size
    }

    private fun excludedSectionEndIndex(list: List<AppDockModel>): Int {
        val secondHeaderIndex = secondSectionHeaderIndex(list)
        if (secondHeaderIndex < 0) return list.size

        // The excluded section ends at the first non-app row after the second header, such as an
        // unlock row, or at the list end if there is none.
        return list.indexOfFirstAfter(secondHeaderIndex) { it.sectionType != 1002 }
            .takeIf { it >= 0 }
            ?: list.size
    }

    private fun List<AppDockModel>.indexOfFirstAfter(
        startIndex: Int,
        predicate: (AppDockModel) -> Boolean
    ): Int {
        // The search starts strictly after startIndex and returns -1 when nothing matches.
        for (index in (startIndex + 1) until size) {
            if (predicate(this[index])) return index
        }

        return -1
    }
}
