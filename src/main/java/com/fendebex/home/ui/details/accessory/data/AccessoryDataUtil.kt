/*
 * Builds fixed, ordered lists of AccessoryModel entries, one list per accessory product, for
 * display with localized labels and drawable images, and also returns one constant string from
 * getTunerVideoLink. Each list builder looks up the product SKU once from ShopifyIdMap.shopifyMap
 * by the product's name and loads one shared description string through the given Context. It then
 * pairs both with a label and a drawable for each entry. The strap builders also give each entry a
 * color-specific parent variant GID, while the pulse strap and tuner builders leave
 * parentVariantId at its default. Nothing is cached, so every call looks up strings and SKUs
 * again.
 */
package com.fendebex.home.ui.details.accessory.data

import android.content.Context
import com.fendebex.commons.R
import com.fendebex.commons.campaigns.shopify.ShopifyIdMap
import com.fendebex.commons.campaigns.shopify.ShopifyProductName
import com.fendebex.commons.campaigns.shopify.ShopifyStrapLineParentVariantGids
import com.fendebex.commons.campaigns.shopify.ShopifyUtil
import com.fendebex.commons.util.ContextUtils
import com.fendebex.home.ui.details.accessory.model.AccessoryModel

/**
 * Holds no state; each function builds a fresh list with listOf on every call, so results reflect
 * the resources of the Context passed in at that call.
 */
object AccessoryDataUtil {

    /**
     * Returns the three woven nylon strap entries in the order red, teal, white. They share one
     * SKU, one description and the corewovennylonstrap product name, so together they stand for
     * one product. What separates them is the label, the drawable and parentVariantId, which is
     * looked up from ShopifyStrapLineParentVariantGids by a separate color-specific product name
     * rather than the shared one.
     */
    fun getStrapItems(context: Context): List<AccessoryModel> {
        // Looked up once and reused by all three entries; the lookup key is the productName string
        // of the enum value, while the enum value itself is passed whole as the fifth constructor
        // argument.
        val strapLineProductSKU = ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.corewovennylonstrap.productName)
        // One description string serves every entry in the list, so changing it here changes the
        // text for all colors.
        val description = ContextUtils.getStringRes(context, R.string.COREN_WOVEN_NYLON_STRAP)
        // The list order is fixed by this literal; nothing here sorts or filters it.
        return listOf(
            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.COLOR_DISPLAY_NAME_RED),
                com.fendebex.home.R.drawable.img_accessory_strap_red,
                strapLineProductSKU,
                description,
                ShopifyProductName.corewovennylonstrap,
                parentVariantId = ShopifyStrapLineParentVariantGids.parentVariantGid(ShopifyProductName.corewovennylonstrapred)
            ),
            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.COLOR_DISPLAY_NAME_TEAL),
                com.fendebex.home.R.drawable.img_accessory_strap_green,
                strapLineProductSKU,
                description,
                ShopifyProductName.corewovennylonstrap,
                parentVariantId = ShopifyStrapLineParentVariantGids.parentVariantGid(ShopifyProductName.corewovennylonstrapteal)
            ),
            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.COLOR_DISPLAY_NAME_WHITE),
                com.fendebex.home.R.drawable.img_accessory_strap_white,
                strapLineProductSKU,
                description,
                ShopifyProductName.corewovennylonstrap,
                parentVariantId = ShopifyStrapLineParentVariantGids.parentVariantGid(ShopifyProductName.corewovennylonstrapgray)
            )
        )
    }

    /**
     * Returns five entries for the single pulse body strap product, in the order closeup, chest,
     * shoulder, thigh, in action. The labels name a view or wearing position rather than a color.
     * No parentVariantId is passed, so every entry keeps the constructor's default, and the
     * entries differ only by label and drawable.
     */
    fun getPulseStrapItems(context: Context): List<AccessoryModel> {
        val pulseBodyStrapProductSKU = ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.pulsebodystrap.productName)
        // The description is read from the Context at call time, like every label, so a Context
        // with different resources yields different text for the same product.
        val description = ContextUtils.getStringRes(context, R.string.WEARABLE_ACCESSORIES_PULSE_BODY_STRAP)
        return listOf(
            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.PULSE_STRAP_CLOSEUP),
                com.fendebex.home.R.drawable.img_accessory_pulse_stap_closeup,
                pulseBodyStrapProductSKU,
                description,
                ShopifyProductName.pulsebodystrap
            ),
            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.WEARABLE_PLACEMENT_POSITION_CHEST),
                com.fendebex.home.R.drawable.img_accessory_pulse_stap_chest,
                pulseBodyStrapProductSKU,
                description,
                ShopifyProductName.pulsebodystrap
            ),
            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.WEARABLE_PLACEMENT_POSITION_SHOULDER),
                com.fendebex.home.R.drawable.img_accessory_pulse_stap_shoulder,
                pulseBodyStrapProductSKU,
                description,
                ShopifyProductName.pulsebodystrap
            ),
            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.BODY_PART_THIGH),
                com.fendebex.home.R.drawable.img_accessory_pulse_stap_thigh,
                pulseBodyStrapProductSKU,
                description,
                ShopifyProductName.pulsebodystrap
            ),
            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.PULSE_STRAP_INACTION),
                com.fendebex.home.R.drawable.img_accessory_pulse_stap_in_action,
                pulseBodyStrapProductSKU,
                description,
                ShopifyProductName.pulsebodystrap
            ),
        )
    }

    /**
     * Returns eight silicone strap color entries in the order stone blue, mint, red, canary
     * yellow, olive green, teal, black, gray. As with the woven strap list, all entries share one
     * SKU, one description and the coresiliconestrap product name, and each gets its own
     * parentVariantId from a color-specific product name. Adding a color means adding a label and
     * drawable pair plus a matching variant key.
     */
    fun getSiliconStrapItems(context: Context): List<AccessoryModel> {
        val siliconStrapProductSKU = ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.coresiliconestrap.productName)
        val description = ContextUtils.getStringRes(context, R.string.WEARABLE_ACCESSORIES_CORE_SILICONE)
        return listOf(
            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.STRAP_COLOR_STONE_BLUE),
                com.fendebex.home.R.drawable.img_accessory_silicon_strap_blue,
                siliconStrapProductSKU,
                description,
                ShopifyProductName.coresiliconestrap,
                parentVariantId = ShopifyStrapLineParentVariantGids.parentVariantGid(ShopifyProductName.coresiliconestrapstoneblue)
            ),
            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.STRAP_COLOR_MINT),
                com.fendebex.home.R.drawable.img_accessory_silicon_strap_mint,
                siliconStrapProductSKU,
                description,
                ShopifyProductName.coresiliconestrap,
                parentVariantId = ShopifyStrapLineParentVariantGids.parentVariantGid(ShopifyProductName.coresiliconestrapmint)
            ),
            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.COLOR_RED),
                com.fendebex.home.R.drawable.img_accessory_silicon_strap_red,
                siliconStrapProductSKU,
                description,
                ShopifyProductName.coresiliconestrap,
                parentVariantId = ShopifyStrapLineParentVariantGids.parentVariantGid(ShopifyProductName.coresiliconestrapwinered)
            ),
            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.STRAP_COLOR_CANARY_YELLOW),
                com.fendebex.home.R.drawable.img_accessory_silicon_strap_yellow,
                siliconStrapProductSKU,
                description,
                ShopifyProductName.coresiliconestrap,
                parentVariantId = ShopifyStrapLineParentVariantGids.parentVariantGid(ShopifyProductName.coresiliconestrapcanaryyellow)
            ),
            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.STRAP_COLOR_OLIVE_GREEN),
                com.fendebex.home.R.drawable.img_accessory_silicon_strap_olive_green,
                siliconStrapProductSKU,
                description,
                ShopifyProductName.coresiliconestrap,
                parentVariantId = ShopifyStrapLineParentVariantGids.parentVariantGid(ShopifyProductName.coresiliconestrapolivegreen)
            ),
            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.COLOR_DISPLAY_NAME_TEAL),
                com.fendebex.home.R.drawable.img_accessory_silicon_strap_teal,
                siliconStrapProductSKU,
                description,
                ShopifyProductName.coresiliconestrap,
                parentVariantId = ShopifyStrapLineParentVariantGids.parentVariantGid(ShopifyProductName.coresiliconestrapteal)
            ),
            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.STRAP_COLOR_BLACK),
                com.fendebex.home.R.drawable.img_accessory_silicon_strap_black,
                siliconStrapProductSKU,
                description,
                ShopifyProductName.coresiliconestrap,
                parentVariantId = ShopifyStrapLineParentVariantGids.parentVariantGid(ShopifyProductName.coresiliconestrapblack)
            ),
            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.STRAP_COLOR_GRAY),
                com.fendebex.home.R.drawable.img_accessory_silicon_strap_grey,
                siliconStrapProductSKU,
                description,
                ShopifyProductName.coresiliconestrap,
                parentVariantId = ShopifyStrapLineParentVariantGids.parentVariantGid(ShopifyProductName.coresiliconestrapgrey)
            )
        )
    }

    /**
     * Returns three leather strap entries, dark brown, black and gray, built the same way as the
     * other strap lists: one SKU and description from coreitalianleatherstrap for all, and a
     * distinct label, drawable and parent variant GID per color.
     */
    fun getLeatherStrap(context: Context): List<AccessoryModel> {
        val italianLeatherStrapProductSKU = ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.coreitalianleatherstrap.productName)
        val description = ContextUtils.getStringRes(context, R.string.WEARABLE_ACCESSORIES_CORE_ITALIAN_LEATHER_STRAP)
        return listOf(
            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.STRAP_COLOR_DARK_BROWN),
                com.fendebex.home.R.drawable.img_accessory_leather_strap_dark_brown,
                italianLeatherStrapProductSKU,
                description,
                ShopifyProductName.coreitalianleatherstrap,
                parentVariantId = ShopifyStrapLineParentVariantGids.parentVariantGid(ShopifyProductName.coreitalianleatherstrapbrown)
            ),
            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.STRAP_COLOR_BLACK),
                com.fendebex.home.R.drawable.img_accessory_silicon_strap_black_rock,
                italianLeatherStrapProductSKU,
                description,
                ShopifyProductName.coreitalianleatherstrap,
                parentVariantId = ShopifyStrapLineParentVariantGids.parentVariantGid(ShopifyProductName.coreitalianleatherstrapblack)
            ),
            AccessoryModel(
                ContextUtils.getStringRes(context, R.string.STRAP_COLOR_GRAY),
                com.fendebex.home.R.drawable.img_accessory_leather_strap_gray,
                italianLeatherStrapProductSKU,
                description,
                ShopifyProductName.coreitalianleatherstrap,
                parentVariantId = ShopifyStrapLineParentVariantGids.parentVariantGid(ShopifyProductName.coreitalianleatherstrapGray)
            ),
        )
    }

    /**
     * Returns three entries for the three-pack of tuner mounts. The first constructor argument is
     * null, so these entries carry no label text and are told apart only by their drawable. No
     * parentVariantId is passed, so the default applies to all three.
     */
    fun getTunerMountItems(context: Context): List<AccessoryModel> {
        // Keyed by the extracoretunermounts3pack product name, the same enum value stored in each
        // entry below.
        val coreMagneticTunerPackProductSKU = ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.extracoretunermounts3pack.productName)
        val description = ContextUtils.getStringRes(context, R.string.CORE_MAGNETIC_TUNER_PACK)
        return listOf(
            AccessoryModel(
                null,
                com.fendebex.home.R.drawable.ic_tuner_mount_one,
                coreMagneticTunerPackProductSKU,
                description,
                ShopifyProductName.extracoretunermounts3pack
            ),
            AccessoryModel(
                null,
                com.fendebex.home.R.drawable.ic_tuner_mount_two,
                coreMagneticTunerPackProductSKU,
                description,
                ShopifyProductName.extracoretunermounts3pack
            ),
            AccessoryModel(
                null,
                com.fendebex.home.R.drawable.ic_tuner_mount_three,
                coreMagneticTunerPackProductSKU,
                description,
                ShopifyProductName.extracoretunermounts3pack
            )
        )
    }

    /**
     * Returns three entries for the magnetic tuning clip, shaped like getTunerMountItems: a null
     * label, one shared SKU and description from coremagneticTuner, and a different drawable per
     * entry.
     */
    fun getTunerClipItems(context: Context): List<AccessoryModel> {
        val magneticTunerClipProductSKU = ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.coremagneticTuner.productName)
        // As in getTunerMountItems, this is the only localized text passed to these label-less
        // entries.
        val description = ContextUtils.getStringRes(context, R.string.MAGNETIC_TUNING_CLIP)
        return listOf(
            AccessoryModel(
                null,
                com.fendebex.home.R.drawable.ic_tuner_clip_one,
                magneticTunerClipProductSKU,
                description,
                ShopifyProductName.coremagneticTuner
            ),
            AccessoryModel(
                null,
                com.fendebex.home.R.drawable.ic_tuner_clip_two,
                magneticTunerClipProductSKU,
                description,
                ShopifyProductName.coremagneticTuner
            ),
            AccessoryModel(
                null,
                com.fendebex.home.R.drawable.ic_tuner_clip_three,
                magneticTunerClipProductSKU,
                description,
                ShopifyProductName.coremagneticTuner
            )
        )
    }

    /**
     * Returns the same constant string on every call; unlike the list builders it needs no
     * Context, because nothing is localized.
     */
    fun getTunerVideoLink(): String {
        return "https://api.vimeo.com/me/videos/853549362"
    }
}
