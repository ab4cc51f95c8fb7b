/*
 * Describes the app icon choices a settings screen offers and builds the lists it shows. Each item
 * holds a title, an alias code, a drawable resource id, a selection flag and optional
 * practice-level data. The companion builds two catalogs. One is a fixed set of 37 standard icons,
 * read from two parallel string-array resources and kept in the shared appIconsList. The other is
 * 11 practice-level icons, rebuilt on every call, whose lock state and accent colour come from
 * level bands. Both builders mark entries whose title equals the caller's current title, and the
 * lookups search those lists by title.
 */
package com.fendebex.pulse.ui.settings.app.appicons

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.fendebex.pulse.R

/**
 * Standard icons use only the first four arguments, so they keep minLevel and maxLevel at 0,
 * isPracticeLevelIcon false and isUnlocked true. Because iconId and isSelected are vars declared
 * in the primary constructor, they take part in the generated equals and hashCode. Changing the
 * selection therefore changes how an item compares and hashes.
 */
data class IconSettingsItem(
    val iconTitle: String,
    val iconCode: String,
    var iconId: Int,
    var isSelected: Boolean,
    val previewBitmap: Bitmap? = null,
    val iconBackgroundColor: Int? = null,
    val minLevel: Int = 0,
    val maxLevel: Int = 0,
    val isPracticeLevelIcon: Boolean = false,
    val isUnlocked: Boolean = true,
    val canChangeAppIcon: Boolean = true
) {

    /**
     * Mutates this item in place. getIconSettingsList returns a new list that still holds the same
     * item objects as appIconsList. Toggling selection on a returned item therefore also changes
     * the item the shared list holds.
     */
    fun setIconeSelected(isSelected: Boolean) {
        this.isSelected = isSelected
    }

    /**
     * All state here lives in appIconsList. Only getIconSettingsList writes it. The two-argument
     * lookup rebuilds it as a side effect, and the one-argument lookup only reads it.
     */
    companion object {
        /**
         * Shared by every caller and empty until getIconSettingsList first runs. Each rebuild
         * clears it and refills it with new item objects, so items fetched before a rebuild are no
         * longer in it.
         */
        val appIconsList: MutableList<IconSettingsItem> = ArrayList()
        /**
         * Position k holds the code for levels 10k through 10k+9, and position 10 holds the code
         * for level 100. getPracticeLevelIconSettingsList reads these by fixed index, so the order
         * here must match the order of its bands.
         */
        private val practiceLevelIconCodes = listOf(
            ".aliasPracticeLevel0To9",
            ".aliasPracticeLevel10To19",
            ".aliasPracticeLevel20To29",
            ".aliasPracticeLevel30To39",
            ".aliasPracticeLevel40To49",
            ".aliasPracticeLevel50To59",
            ".aliasPracticeLevel60To69",
            ".aliasPracticeLevel70To79",
            ".aliasPracticeLevel80To89",
            ".aliasPracticeLevel90To99",
            ".aliasPracticeLevel100"
        )

        // Rebuilds the shared icon list and marks the entry whose title matches the current icon.
        @Synchronized
        fun getIconSettingsList(
            mContext: Context,
            currAppIconTitle: String
        ): MutableList<IconSettingsItem> {
            // Position i in this titles array pairs with position i in the alias array and with
            // the entry added at list index i below. Indexes 0 through 36 are read directly, so
            // either array having fewer than 37 entries throws ArrayIndexOutOfBoundsException.
            val appIconsTitlesArray =
                mContext.resources.getStringArray(R.array.APP_ICON_SETTINGS_TITLES_LIST)
            // Alias codes are taken by the same index as titles, so the two resource arrays must
            // stay in the same order for each title to get its own code.
            val appIconsAliasNameArray =
                mContext.resources.getStringArray(R.array.APP_ICON_SETTINGS_ALIAS_CODE_ARRAY)

            // Clearing first keeps repeated calls from piling up duplicates. It also makes each
            // add(i, ...) below insert at exactly the current size, so it acts as an append. If
            // one add were dropped, the next one would pass an index larger than the size and
            // throw IndexOutOfBoundsException.
            appIconsList.clear()
            // Every standard entry starts with isSelected false. The selection is applied only
            // after all 37 are in place, so no entry keeps a selection from an earlier rebuild.
            appIconsList.add(
                0,
                IconSettingsItem(
                    appIconsTitlesArray[0],
                    appIconsAliasNameArray[0],
                    R.mipmap.ic_launcher_classic,
                    false
                )
            )
            // Same pattern as index 0: title and alias from index 1, plus this entry's own mipmap
            // resource.
            appIconsList.add(
                1,
                IconSettingsItem(
                    appIconsTitlesArray[1],
                    appIconsAliasNameArray[1],
                    R.mipmap.ic_launcher_classic_2,
                    false
                )
            )
            appIconsList.add(
                2,
                IconSettingsItem(
                    appIconsTitlesArray[2],
                    appIconsAliasNameArray[2],
                    R.mipmap.ic_launcher_waves1,
                    false
                )
            )
            appIconsList.add(
                3,
                IconSettingsItem(
                    appIconsTitlesArray[3],
                    appIconsAliasNameArray[3],
                    R.mipmap.ic_launcher_waves2,
                    false
                )
            )
            appIconsList.add(
                4,
                IconSettingsItem(
                    appIconsTitlesArray[4],
                    appIconsAliasNameArray[4],
                    R.mipmap.ic_launcher_waves3,
                    false
                )
            )
            appIconsList.add(
                5,
                IconSettingsItem(
                    appIconsTitlesArray[5],
                    appIconsAliasNameArray[5],
                    R.mipmap.ic_launcher_waves4,
                    false
                )
            )
            appIconsList.add(
                6,
                IconSettingsItem(
                    appIconsTitlesArray[6],
                    appIconsAliasNameArray[6],
                    R.mipmap.ic_launcher_waves5,
                    false
                )
            )
            appIconsList.add(
                7,
                IconSettingsItem(
                    appIconsTitlesArray[7],
                    appIconsAliasNameArray[7],
                    R.mipmap.ic_launcher_neon1,
                    false
                )
            )
            appIconsList.add(
                8,
                IconSettingsItem(
                    appIconsTitlesArray[8],
                    appIconsAliasNameArray[8],
                    R.mipmap.ic_launcher_neon2,
                    false
                )
            )
            appIconsList.add(
                9,
                IconSettingsItem(
                    appIconsTitlesArray[9],
                    appIconsAliasNameArray[9],
                    R.mipmap.ic_launcher_neon3,
                    false
                )
            )
            appIconsList.add(
                10,
                IconSettingsItem(
                    appIconsTitlesArray[10],
                    appIconsAliasNameArray[10],
                    R.mipmap.ic_launcher_neon4,
                    false
                )
            )
            // The drawable id is the only field that differs from a plain index lookup. Reordering
            // these adds without reordering the resource arrays would pair titles with the wrong
            // images.
            appIconsList.add(
                11,
                IconSettingsItem(
                    appIconsTitlesArray[11],
                    appIconsAliasNameArray[11],
                    R.mipmap.ic_launcher_blueprint1,
                    false
                )
            )
            appIconsList.add(
                12,
                IconSettingsItem(
                    appIconsTitlesArray[12],
                    appIconsAliasNameArray[12],
                    R.mipmap.ic_launcher_blueprint2,
                    false
                )
            )
            appIconsList.add(
                13,
                IconSettingsItem(
                    appIconsTitlesArray[13],
                    appIconsAliasNameArray[13],
                    R.mipmap.ic_launcher_glass1,
                    false
                )
            )
            appIconsList.add(
                14,
                IconSettingsItem(
                    appIconsTitlesArray[14],
                    appIconsAliasNameArray[14],
                    R.mipmap.ic_launcher_glass2,
                    false
                )
            )
            // Indexes 15 through 26 continue the one-to-one pairing. Each array index must appear
            // exactly once, in ascending order, for the positional adds to work.
            appIconsList.add(
                15,
                IconSettingsItem(
                    appIconsTitlesArray[15],
                    appIconsAliasNameArray[15],
                    R.mipmap.ic_launcher_isomentric1,
                    false
                )
            )
            appIconsList.add(
                16,
                IconSettingsItem(
                    appIconsTitlesArray[16],
                    appIconsAliasNameArray[16],
                    R.mipmap.ic_launcher_isomentric2,
                    false
                )
            )
            appIconsList.add(
                17,
                IconSettingsItem(
                    appIconsTitlesArray[17],
                    appIconsAliasNameArray[17],
                    R.mipmap.ic_launcher_isomentric3,
                    false
                )
            )
            appIconsList.add(
                18,
                IconSettingsItem(
                    appIconsTitlesArray[18],
                    appIconsAliasNameArray[18],
                    R.mipmap.ic_launcher_isomentric4,
                    false
                )
            )
            appIconsList.add(
                19,
                IconSettingsItem(
                    appIconsTitlesArray[19],
                    appIconsAliasNameArray[19],
                    R.mipmap.ic_launcher_isomentric5,
                    false
                )
            )
            appIconsList.add(
                20,
                IconSettingsItem(
                    appIconsTitlesArray[20],
                    appIconsAliasNameArray[20],
                    R.mipmap.ic_launcher_isomentric6,
                    false
                )
            )
            appIconsList.add(
                21,
                IconSettingsItem(
                    appIconsTitlesArray[21],
                    appIconsAliasNameArray[21],
                    R.mipmap.ic_launcher_isomentric7,
                    false
                )
            )
            appIconsList.add(
                22,
                IconSettingsItem(
                    appIconsTitlesArray[22],
                    appIconsAliasNameArray[22],
                    R.mipmap.ic_launcher_isomentric8,
                    false
                )
            )
            appIconsList.add(
                23,
                IconSettingsItem(
                    appIconsTitlesArray[23],
                    appIconsAliasNameArray[23],
                    R.mipmap.ic_launcher_isomentric9,
                    false
                )
            )
            appIconsList.add(
                24,
                IconSettingsItem(
                    appIconsTitlesArray[24],
                    appIconsAliasNameArray[24],
                    R.mipmap.ic_launcher_isomentric10,
                    false
                )
            )
            appIconsList.add(
                25,
                IconSettingsItem(
                    appIconsTitlesArray[25],
                    appIconsAliasNameArray[25],
                    R.mipmap.ic_launcher_isomentric11,
                    false
                )
            )
            appIconsList.add(
                26,
                IconSettingsItem(
                    appIconsTitlesArray[26],
                    appIconsAliasNameArray[26],
                    R.mipmap.ic_launcher_isomentric12,
                    false
                )
            )
            appIconsList.add(
                27,
                IconSettingsItem(
                    appIconsTitlesArray[27],
                    appIconsAliasNameArray[27],
                    R.mipmap.ic_launcher_masteryourcraft,
                    false
                )
            )
            appIconsList.add(
                28,
                IconSettingsItem(
                    appIconsTitlesArray[28],
                    appIconsAliasNameArray[28],
                    R.mipmap.ic_launcher_drums,
                    false
                )
            )
            appIconsList.add(
                29,
                IconSettingsItem(
                    appIconsTitlesArray[29],
                    appIconsAliasNameArray[29],
                    R.mipmap.ic_launcher_guitar,
                    false
                )
            )
            appIconsList.add(
                30,
                IconSettingsItem(
                    appIconsTitlesArray[30],
                    appIconsAliasNameArray[30],
                    R.mipmap.ic_launcher_piano,
                    false
                )
            )
            appIconsList.add(
                31,
                IconSettingsItem(
                    appIconsTitlesArray[31],
                    appIconsAliasNameArray[31],
                    R.mipmap.ic_launcher_bass,
                    false
                )
            )
            // This entry only differs in layout. It still reads index 32 from both arrays and
            // starts unselected.
            appIconsList.add(
                32,
                IconSettingsItem(
                    appIconsTitlesArray[32], appIconsAliasNameArray[32],
                    R.mipmap.ic_launcher_clarinet, false
                )
            )
            appIconsList.add(
                33,
                IconSettingsItem(
                    appIconsTitlesArray[33],
                    appIconsAliasNameArray[33],
                    R.mipmap.ic_launcher_cymatics1,
                    false
                )
            )
            appIconsList.add(
                34,
                IconSettingsItem(
                    appIconsTitlesArray[34],
                    appIconsAliasNameArray[34],
                    R.mipmap.ic_launcher_cymatics2,
                    false
                )
            )
            appIconsList.add(
                35,
                IconSettingsItem(
                    appIconsTitlesArray[35],
                    appIconsAliasNameArray[35],
                    R.mipmap.ic_launcher_spotlight,
                    false
                )
            )
            // Last standard entry, leaving the list at 37 items (indexes 0 to 36).
            appIconsList.add(
                36,
                IconSettingsItem(
                    appIconsTitlesArray[36],
                    appIconsAliasNameArray[36],
                    R.mipmap.ic_launcher_colourburst,
                    false
                )
            )
            // The title's array index is used directly as the list index. This relies on each
            // title at position i belonging to the entry added at position i. With duplicate
            // titles, every match is marked, and with no match none is.
            for (i in appIconsTitlesArray.indices) {
                if (appIconsTitlesArray[i] == currAppIconTitle) {
                    appIconsList[i].setIconeSelected(true)
                }
            }

            // Returns a new list holding the same items. Callers may add or remove entries without
            // changing appIconsList, but changes to an item's fields are seen through both lists.
            return appIconsList.toMutableList()
        }

        /**
         * Nothing here is stored in appIconsList; a fresh list is built on each call. A null
         * currentLevel leaves all 11 icons locked. For example, currentLevel 25 unlocks the bands
         * starting at 0, 10 and 20 and leaves the other eight locked.
         */
        fun getPracticeLevelIconSettingsList(
            mContext: Context,
            currAppIconTitle: String,
            currentLevel: Int?
        ): MutableList<IconSettingsItem> {
            // Items are listed in ascending band order, so the result always starts with the 0–9
            // band and ends with the single-level band at 100. Titles come from string resources,
            // so the match against currAppIconTitle depends on the same resource text the caller
            // stored.
            return arrayOf<IconSettingsItem?>(
                createPracticeLevelIcon(
                    title = mContext.getString(com.fendebex.commons.R.string.STRAP_COLOR_MINT),
                    iconCode = practiceLevelIconCodes[0],
                    iconId = com.fendebex.commons.R.drawable.ic_practice_level_0_9,
                    minLevel = 0,
                    maxLevel = 9,
                    currentLevel = currentLevel
                ),
                createPracticeLevelIcon(
                    title = mContext.getString(com.fendebex.commons.R.string.PRACTICE_LEVEL_CORAL_TITLE),
                    iconCode = practiceLevelIconCodes[1],
                    iconId = com.fendebex.commons.R.drawable.ic_practice_level_10_19,
                    minLevel = 10,
                    maxLevel = 19,
                    currentLevel = currentLevel
                ),
                createPracticeLevelIcon(
                    title = mContext.getString(com.fendebex.commons.R.string.PRACTICE_LEVEL_INDIGO_TITLE),
                    iconCode = practiceLevelIconCodes[2],
                    iconId = com.fendebex.commons.R.drawable.ic_practice_level_20_29,
                    minLevel = 20,
                    maxLevel = 29,
                    currentLevel = currentLevel
                ),
                createPracticeLevelIcon(
                    title = mContext.getString(com.fendebex.commons.R.string.PRACTICE_LEVEL_AMBER_TITLE),
                    iconCode = practiceLevelIconCodes[3],
                    iconId = com.fendebex.commons.R.drawable.ic_practice_level_30_39,
                    minLevel = 30,
                    maxLevel = 39,
                    currentLevel = currentLevel
                ),
                createPracticeLevelIcon(
                    title = mContext.getString(com.fendebex.commons.R.string.COLOR_AZURE),
                    iconCode = practiceLevelIconCodes[4],
                    iconId = com.fendebex.commons.R.drawable.ic_practice_level_40_49,
                    minLevel = 40,
                    maxLevel = 49,
                    currentLevel = currentLevel
                ),
                createPracticeLevelIcon(
                    title = mContext.getString(com.fendebex.commons.R.string.COLOR_DISPLAY_NAME_CYAN),
                    iconCode = practiceLevelIconCodes[5],
                    iconId = com.fendebex.commons.R.drawable.ic_practice_level_50_59,
                    minLevel = 50,
                    maxLevel = 59,
                    currentLevel = currentLevel
                ),
                createPracticeLevelIcon(
                    title = mContext.getString(com.fendebex.commons.R.string.PRACTICE_LEVEL_CRIMSON_TITLE),
                    iconCode = practiceLevelIconCodes[6],
                    iconId = com.fendebex.commons.R.drawable.ic_practice_level_60_69,
                    minLevel = 60,
                    maxLevel = 69,
                    currentLevel = currentLevel
                ),
                createPracticeLevelIcon(
                    title = mContext.getString(com.fendebex.commons.R.string.PRACTICE_LEVEL_VIRTUOSO_TITLE),
                    iconCode = practiceLevelIconCodes[7],
                    iconId = com.fendebex.commons.R.drawable.ic_practice_level_70_79,
                    minLevel = 70,
                    maxLevel = 79,
                    currentLevel = currentLevel
                ),
                createPracticeLevelIcon(
                    title = mContext.getString(com.fendebex.commons.R.string.PRACTICE_LEVEL_ELITE_TITLE),
                    iconCode = practiceLevelIconCodes[8],
                    iconId = com.fendebex.commons.R.drawable.ic_practice_level_80_89,
                    minLevel = 80,
                    maxLevel = 89,
                    currentLevel = currentLevel
                ),
                createPracticeLevelIcon(
                    title = mContext.getString(com.fendebex.commons.R.string.PRACTICE_LEVEL_LEGEND_TITLE),
                    iconCode = practiceLevelIconCodes[9],
                    iconId = com.fendebex.commons.R.drawable.ic_practice_level_90_99,
                    minLevel = 90,
                    maxLevel = 99,
                    currentLevel = currentLevel
                ),
                createPracticeLevelIcon(
                    title = mContext.getString(com.fendebex.commons.R.string.PRACTICE_LEVEL_MASTER_OF_CRAFT_TITLE),
                    iconCode = practiceLevelIconCodes[10],
                    iconId = com.fendebex.commons.R.drawable.ic_practice_level_100,
                    minLevel = 100,
                    maxLevel = 100,
                    currentLevel = currentLevel
                )
            ).filterNotNull().toMutableList().apply {
                // Selection is decided only by title, not by isUnlocked. A locked icon whose title
                // equals currAppIconTitle is still marked selected. apply returns the list itself,
                // so the marked items are what the caller receives.
                onEach { item ->
                    if (item.iconTitle == currAppIconTitle) {
                        item.setIconeSelected(true)
                    }
                }
            }
        }

        // A practice level icon is unlocked once the current level reaches its minimum level.
        private fun createPracticeLevelIcon(
            title: String,
            iconCode: String,
            iconId: Int,
            minLevel: Int,
            maxLevel: Int,
            currentLevel: Int?
        ) = IconSettingsItem(
            iconTitle = title,
            iconCode = iconCode,
            iconId = iconId,
            isSelected = false,
            previewBitmap = null,
            iconBackgroundColor = getPracticeLevelAccentColor(maxLevel),
            minLevel = minLevel,
            maxLevel = maxLevel,
            isPracticeLevelIcon = true,
            isUnlocked = currentLevel != null && currentLevel >= minLevel,
            canChangeAppIcon = true
        )

        /**
         * Called with the band's maxLevel, so each icon gets the colour of its own band. For
         * example, maxLevel 19 falls in 10..19 and yields rgb(209, 154, 154). Level 100, any value
         * above 99 and any negative value fall to the else branch.
         */
        private fun getPracticeLevelAccentColor(level: Int): Int = when (level) {
            in 0..9 -> Color.rgb(142, 190, 151)
            in 10..19 -> Color.rgb(209, 154, 154)
            in 20..29 -> Color.rgb(228, 202, 250)
            in 30..39 -> Color.rgb(246, 231, 170)
            in 40..49 -> Color.rgb(202, 231, 250)
            in 50..59 -> Color.rgb(121, 248, 176)
            in 60..69 -> Color.rgb(248, 131, 121)
            in 70..79 -> Color.rgb(255, 165, 0)
            in 80..89 -> Color.rgb(220, 20, 60)
            in 90..99 -> Color.rgb(0, 127, 255)
            else -> Color.rgb(0, 181, 156)
        }

        /**
         * Rebuilds appIconsList as a side effect, resetting its selection, and then builds a fresh
         * practice list. It searches standard entries before practice ones, so if a title appears
         * in both, the standard entry is returned. It returns null when no title matches.
         * currentLevel only affects the isUnlocked flag of a returned practice item.
         */
        fun getCurrSelectedAlias(
            mContext: Context,
            currAppIconTitle: String,
            currentLevel: Int?
        ): IconSettingsItem? =
            (getIconSettingsList(mContext, currAppIconTitle) +
                getPracticeLevelIconSettingsList(mContext, currAppIconTitle, currentLevel))
                .firstOrNull { it.iconTitle == currAppIconTitle }

        /**
         * Scans only the shared standard list, so it never finds a practice-level icon. It returns
         * null before getIconSettingsList has run. It hands back the stored item itself, not a
         * copy.
         */
        fun getCurrSelectedAlias(currAppIconTitle: String): IconSettingsItem? {
            for (i in appIconsList.indices) {
                if (appIconsList[i].iconTitle == currAppIconTitle) {
                    return appIconsList[i]
                }
            }
            return null
        }

    }

}
