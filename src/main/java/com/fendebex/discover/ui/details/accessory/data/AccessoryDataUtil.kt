/*
 * Builds fixed lists of accessory entries, one function per accessory family, and returns one
 * constant video URL string. Each entry is built positionally from four values: a caption string
 * or null, a drawable resource id, a SKU, and a product title. The SKU comes from
 * ShopifyUtil.getShopifySKU, which is given ShopifyIdMap.shopifyMap and a ShopifyProductName
 * entry's productName. Both strings are read from the caller's Context through
 * ContextUtils.getStringRes. No state is kept, so the functions can be called in any order, and
 * each call builds a new list with its strings and SKUs looked up again.
 */
package com.fendebex.discover.ui.details.accessory.data

import android.content.Context

import com.fendebex.commons.R
import com.fendebex.commons.campaigns.shopify.ShopifyIdMap
import com.fendebex.commons.campaigns.shopify.ShopifyProductName
import com.fendebex.commons.campaigns.shopify.ShopifyUtil
import com.fendebex.commons.util.ContextUtils
import com.fendebex.discover.ui.details.accessory.model.AccessoryModel

/**
 * A stateless singleton with no fields, so the same instance can be shared by any caller; every
 * value is computed when a function is called.
 */
object AccessoryDataUtil {
    /**
     * Returns three entries with a null caption; all three share the magnetic tuner SKU and the
     * MAGNETIC_TUNING_CLIP title, and they differ only by drawable.
     */
    fun getTunerClipItems(context: Context) : List<AccessoryModel> {
        // The SKU is looked up once per entry rather than once per list, so one call makes three
        // identical getShopifySKU lookups with the same product name; the list keeps the order
        // written, one, two, three.
        return listOf(
            AccessoryModel(null,
                com.fendebex.discover.R.drawable.ic_tuner_clip_one,
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.coremagneticTuner.productName),
                ContextUtils.getStringRes(context, R.string.MAGNETIC_TUNING_CLIP)),
            AccessoryModel(null,
                com.fendebex.discover.R.drawable.ic_tuner_clip_two,
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.coremagneticTuner.productName),
                ContextUtils.getStringRes(context, R.string.MAGNETIC_TUNING_CLIP)),
            AccessoryModel(null,
                com.fendebex.discover.R.drawable.ic_tuner_clip_three,
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.coremagneticTuner.productName),
                ContextUtils.getStringRes(context, R.string.MAGNETIC_TUNING_CLIP))
        )
    }

    /**
     * Needs no Context and touches neither the SKU map nor string resources, so it can be called
     * before any Context is available; the same constant string comes back on every call.
     */
    fun getTunerVideoLink() = "https://api.vimeo.com/me/videos/853549362"

    /**
     * Returns five entries for one product: all of them carry the pulsebodystrap SKU and the same
     * WEARABLE_ACCESSORIES_PULSE_BODY_STRAP title, and only the caption and the image change from
     * entry to entry.
     */
    fun getPulseStrapItems(context: Context) : List<AccessoryModel> {
        // Entry order is closeup, chest, shoulder, thigh, in action; each caption is a localized
        // string resource, so it is resolved in the Context's current language at the moment of
        // the call.
        return listOf(
            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.PULSE_STRAP_CLOSEUP),
                com.fendebex.discover.R.drawable.img_accessory_pulse_stap_closeup,
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.pulsebodystrap.productName),
                ContextUtils.getStringRes(context, R.string.WEARABLE_ACCESSORIES_PULSE_BODY_STRAP)

            ),

            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.WEARABLE_PLACEMENT_POSITION_CHEST),
                com.fendebex.discover.R.drawable.img_accessory_pulse_stap_chest,
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.pulsebodystrap.productName),
                ContextUtils.getStringRes(context, R.string.WEARABLE_ACCESSORIES_PULSE_BODY_STRAP)
            ),

            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.WEARABLE_PLACEMENT_POSITION_SHOULDER),
                com.fendebex.discover.R.drawable.img_accessory_pulse_stap_shoulder,
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.pulsebodystrap.productName),
                ContextUtils.getStringRes(context, R.string.WEARABLE_ACCESSORIES_PULSE_BODY_STRAP)
            ),

            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.BODY_PART_THIGH),
                com.fendebex.discover.R.drawable.img_accessory_pulse_stap_thigh,
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.pulsebodystrap.productName),
                ContextUtils.getStringRes(context, R.string.WEARABLE_ACCESSORIES_PULSE_BODY_STRAP)
            ),

            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.PULSE_STRAP_INACTION),
                com.fendebex.discover.R.drawable.img_accessory_pulse_stap_in_action,
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.pulsebodystrap.productName),
                ContextUtils.getStringRes(context, R.string.WEARABLE_ACCESSORIES_PULSE_BODY_STRAP)
            )
        )
    }

    /**
     * Returns eight entries, one per colour, and unlike the single-product lists each entry uses
     * its own ShopifyProductName, so each entry can map to a different SKU while the shared title
     * stays WEARABLE_ACCESSORIES_CORE_SILICONE.
     */
    fun getSiliconStrapItems(context: Context) : List<AccessoryModel> {
        // Order is stone blue, mint, red, canary yellow, olive green, teal, black, gray; adding a
        // colour means adding a drawable, a caption string and a ShopifyProductName entry, all
        // three of which must exist for this to compile.
        return listOf(
            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.STRAP_COLOR_STONE_BLUE),
                com.fendebex.discover.R.drawable.img_accessory_silicon_strap_blue,
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.coresiliconestrapstoneblue.productName),
                ContextUtils.getStringRes(context, R.string.WEARABLE_ACCESSORIES_CORE_SILICONE)
            ),

            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.STRAP_COLOR_MINT),
                com.fendebex.discover.R.drawable.img_accessory_silicon_strap_mint,
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.coresiliconestrapmint.productName),
                ContextUtils.getStringRes(context, R.string.WEARABLE_ACCESSORIES_CORE_SILICONE)

            ),

            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.COLOR_RED),
                com.fendebex.discover.R.drawable.img_accessory_silicon_strap_red,
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.coresiliconestrapwinered.productName),
                ContextUtils.getStringRes(context, R.string.WEARABLE_ACCESSORIES_CORE_SILICONE)
            ),

            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.STRAP_COLOR_CANARY_YELLOW),
                com.fendebex.discover.R.drawable.img_accessory_silicon_strap_yellow,
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.coresiliconestrapcanaryyellow.productName),
                ContextUtils.getStringRes(context, R.string.WEARABLE_ACCESSORIES_CORE_SILICONE)
            ),

            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.STRAP_COLOR_OLIVE_GREEN),
                com.fendebex.discover.R.drawable.img_accessory_silicon_strap_olive_green,
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.coresiliconestrapolivegreen.productName),
                ContextUtils.getStringRes(context, R.string.WEARABLE_ACCESSORIES_CORE_SILICONE)
            ),

            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.COLOR_DISPLAY_NAME_TEAL),
                com.fendebex.discover.R.drawable.img_accessory_silicon_strap_teal,
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.coresiliconestrapteal.productName),
                ContextUtils.getStringRes(context, R.string.WEARABLE_ACCESSORIES_CORE_SILICONE)
            ),

            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.STRAP_COLOR_BLACK),
                com.fendebex.discover.R.drawable.img_accessory_silicon_strap_black,
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.coresiliconestrapblack.productName),
                ContextUtils.getStringRes(context, R.string.WEARABLE_ACCESSORIES_CORE_SILICONE)
            ),

            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.STRAP_COLOR_GRAY),
                com.fendebex.discover.R.drawable.img_accessory_silicon_strap_grey,
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.coresiliconestrapgrey.productName),
                ContextUtils.getStringRes(context, R.string.WEARABLE_ACCESSORIES_CORE_SILICONE)
            )
        )


    }

    /**
     * Returns three colour entries under the COREN_WOVEN_NYLON_STRAP title, each built from its
     * own corewovennylonstrap product name, so the SKUs are looked up separately per colour.
     */
    fun getStrapItems(context: Context) : List<AccessoryModel> {
        // Order is red, teal, white; captions use the COLOR_DISPLAY_NAME strings, which the teal
        // entry shares with the silicone list, so changing that resource text changes both lists.
        return listOf(
            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.COLOR_DISPLAY_NAME_RED),
                com.fendebex.discover.R.drawable.img_accessory_strap_red,
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.corewovennylonstrapred.productName),
                ContextUtils.getStringRes(context, R.string.COREN_WOVEN_NYLON_STRAP)
            ),

            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.COLOR_DISPLAY_NAME_TEAL),
                com.fendebex.discover.R.drawable.img_accessory_strap_green,
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.corewovennylonstrapteal.productName),
                ContextUtils.getStringRes(context, R.string.COREN_WOVEN_NYLON_STRAP)
            ),

            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.COLOR_DISPLAY_NAME_WHITE),
                com.fendebex.discover.R.drawable.img_accessory_strap_white ,
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.corewovennylonstrapgray.productName),
                ContextUtils.getStringRes(context, R.string.COREN_WOVEN_NYLON_STRAP)
            )
        )
    }

    /**
     * Returns four colour entries under the WEARABLE_ACCESSORIES_CORE_ITALIAN_LEATHER_STRAP title,
     * each paired with its own coreitalianleatherstrap product name for the SKU lookup.
     */
    fun getLeatherStrap(context: Context) : List<AccessoryModel> {
        // Order is light brown, dark brown, black, gray; the black and gray captions are the same
        // STRAP_COLOR resources used by the silicone list.
        return listOf(
            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.STRAP_COLOR_LIGHT_BROWN),
                com.fendebex.discover.R.drawable.img_accessory_silicon_strap_brown,
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.coreitalianleatherstraplightbrown.productName),
                ContextUtils.getStringRes(context, R.string.WEARABLE_ACCESSORIES_CORE_ITALIAN_LEATHER_STRAP)
            ),

            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.STRAP_COLOR_DARK_BROWN),
                com.fendebex.discover.R.drawable.img_accessory_leather_strap_dark_brown,
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.coreitalianleatherstrapbrown.productName),
                ContextUtils.getStringRes(context, R.string.WEARABLE_ACCESSORIES_CORE_ITALIAN_LEATHER_STRAP)
            ),

            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.STRAP_COLOR_BLACK),
                com.fendebex.discover.R.drawable.img_accessory_silicon_strap_black_rock,
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.coreitalianleatherstrapblack.productName),
                ContextUtils.getStringRes(context, R.string.WEARABLE_ACCESSORIES_CORE_ITALIAN_LEATHER_STRAP)
            ),

            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.STRAP_COLOR_GRAY),
                com.fendebex.discover.R.drawable.img_accessory_leather_strap_gray,
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.coreitalianleatherstrapGray.productName),
                ContextUtils.getStringRes(context, R.string.WEARABLE_ACCESSORIES_CORE_ITALIAN_LEATHER_STRAP)
            )
        )
    }

    /**
     * Returns three entries with a null caption, built like the tuner clip list: they share the
     * extracoretunermounts3pack SKU and the CORE_MAGNETIC_TUNER_PACK title, and only the drawable
     * differs.
     */
    fun getTunerMountItems(context: Context) : List<AccessoryModel> {
        // As in the tuner clip list, the same SKU lookup runs once per entry, so a call makes
        // three identical getShopifySKU calls; order is mount one, two, three.
        return listOf(
            AccessoryModel(
                null,
                com.fendebex.discover.R.drawable.ic_tuner_mount_one,
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.extracoretunermounts3pack.productName),
                ContextUtils.getStringRes(context, R.string.CORE_MAGNETIC_TUNER_PACK)
            ),
            AccessoryModel(
                null,
                com.fendebex.discover.R.drawable.ic_tuner_mount_two,
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.extracoretunermounts3pack.productName),
                ContextUtils.getStringRes(context, R.string.CORE_MAGNETIC_TUNER_PACK)
            ),
            AccessoryModel(
                null,
                com.fendebex.discover.R.drawable.ic_tuner_mount_three,
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.extracoretunermounts3pack.productName),
                ContextUtils.getStringRes(context, R.string.CORE_MAGNETIC_TUNER_PACK)
            )
        )
    }
}
