/*
 * Builds fixed lists of accessory strap entries, one function per strap family. Each entry pairs a
 * localized label, a drawable, a SKU and a localized product title. The SKU is looked up by
 * product name in ShopifyIdMap.shopifyMap through ShopifyUtil.getShopifySKU. A caller picks the
 * function for one family, and the result can go straight to AccessorySmallImageAdapter, whose row
 * positions follow the list order. Nothing is cached between calls, so every call resolves strings
 * and SKUs again from the given Context and map.
 */
package com.fendebex.app.discover.ui.details.accessory.data

import android.content.Context
import com.fendebex.app.discover.R
import com.fendebex.app.discover.ui.details.accessory.model.StrapModel
import com.fendebex.commons.campaigns.shopify.ShopifyIdMap
import com.fendebex.commons.campaigns.shopify.ShopifyProductName
import com.fendebex.commons.campaigns.shopify.ShopifyUtil
import com.fendebex.commons.util.ContextUtils.getStringRes

/**
 * The object holds no fields, so its functions depend only on the Context passed in and the shared
 * SKU map, and each call builds a new list.
 */
object AccessoryDataUtil {

    /**
     * Returns three woven nylon entries in red, teal, white order. Each entry looks up its SKU
     * under its own product name, while all three share one product title string. So the title
     * stays the same whichever colour is chosen, and only the label, image and SKU change.
     */
    fun getStrapItems(context: Context): List<StrapModel> {

        // listOf gives a read-only list whose order is the order on screen. Moving an entry here
        // moves its row and changes which item sits at each adapter position.
        return listOf(
            StrapModel(
                getStringRes(
                    context, R.string.COLOR_DISPLAY_NAME_RED
                ), R.drawable.img_accessory_strap_red,
                ShopifyUtil.getShopifySKU(
                    ShopifyIdMap.shopifyMap,
                    ShopifyProductName.corewovennylonstrapred.productName
                ), getStringRes(
                    context, R.string.COREN_WOVEN_NYLON_STRAP
                )
            ),

            StrapModel(
                getStringRes(
                    context, R.string.COLOR_DISPLAY_NAME_TEAL
                ), R.drawable.img_accessory_strap_green,
                ShopifyUtil.getShopifySKU(
                    ShopifyIdMap.shopifyMap,
                    ShopifyProductName.corewovennylonstrapteal.productName
                ), getStringRes(
                    context, R.string.COREN_WOVEN_NYLON_STRAP
                )
            ),

            StrapModel(
                getStringRes(
                    context, R.string.COLOR_DISPLAY_NAME_WHITE
                ), R.drawable.img_accessory_strap_white,
                ShopifyUtil.getShopifySKU(
                    ShopifyIdMap.shopifyMap,
                    ShopifyProductName.corewovennylonstrapgray.productName
                ), getStringRes(
                    context, R.string.COREN_WOVEN_NYLON_STRAP
                )
            )
        )

    }

    /**
     * Returns five pulse body strap entries that share the same pulsebodystrap SKU and product
     * title. They differ only in label and image (close-up, chest, shoulder, thigh, in action), so
     * choosing any of them leads to one product.
     */
    fun getPulseStrapItems(context: Context): List<StrapModel> {

        // The SKU lookup is repeated once per entry, five calls with the same product name. A
        // change to that product name has to be made in all five places to keep the entries
        // pointing at the same SKU.
        return listOf(
            StrapModel(
                getStringRes(
                    context, R.string.PULSE_STRAP_CLOSEUP
                ), R.drawable.img_accessory_pulse_stap_closeup,
                ShopifyUtil.getShopifySKU(
                    ShopifyIdMap.shopifyMap,
                    ShopifyProductName.pulsebodystrap.productName
                ), getStringRes(
                    context, R.string.WEARABLE_ACCESSORIES_PULSE_BODY_STRAP
                )
            ),

            StrapModel(
                getStringRes(
                    context, R.string.WEARABLE_PLACEMENT_POSITION_CHEST
                ), R.drawable.img_accessory_pulse_stap_chest,
                ShopifyUtil.getShopifySKU(
                    ShopifyIdMap.shopifyMap,
                    ShopifyProductName.pulsebodystrap.productName
                ), getStringRes(
                    context, R.string.WEARABLE_ACCESSORIES_PULSE_BODY_STRAP
                )
            ),

            StrapModel(
                getStringRes(
                    context, R.string.WEARABLE_PLACEMENT_POSITION_SHOULDER
                ), R.drawable.img_accessory_pulse_stap_shoulder,
                ShopifyUtil.getShopifySKU(
                    ShopifyIdMap.shopifyMap,
                    ShopifyProductName.pulsebodystrap.productName
                ), getStringRes(
                    context, R.string.WEARABLE_ACCESSORIES_PULSE_BODY_STRAP
                )
            ),

            StrapModel(
                getStringRes(
                    context, R.string.BODY_PART_THIGH
                ), R.drawable.img_accessory_pulse_stap_thigh,
                ShopifyUtil.getShopifySKU(
                    ShopifyIdMap.shopifyMap,
                    ShopifyProductName.pulsebodystrap.productName
                ), getStringRes(
                    context, R.string.WEARABLE_ACCESSORIES_PULSE_BODY_STRAP
                )
            ),

            StrapModel(
                getStringRes(
                    context, R.string.PULSE_STRAP_INACTION
                ), R.drawable.img_accessory_pulse_stap_in_action,
                ShopifyUtil.getShopifySKU(
                    ShopifyIdMap.shopifyMap,
                    ShopifyProductName.pulsebodystrap.productName
                ), getStringRes(
                    context, R.string.WEARABLE_ACCESSORIES_PULSE_BODY_STRAP
                )
            )
        )

    }

    /**
     * Returns eight silicone strap colour entries, each with its own product name for the SKU
     * lookup and one shared silicone title string. For example, index 6 yields the black label,
     * the black silicone image and the coresiliconestrapblack SKU.
     */
    fun getSiliconStrapItems(context: Context): List<StrapModel> {

        // To add a colour, add one StrapModel with a matching string, drawable and
        // ShopifyProductName entry. The list size, and so the adapter's item count, grows with it.
        return listOf(
            StrapModel(
                getStringRes(
                    context, R.string.STRAP_COLOR_STONE_BLUE
                ), R.drawable.img_accessory_silicon_strap_blue,
                ShopifyUtil.getShopifySKU(
                    ShopifyIdMap.shopifyMap,
                    ShopifyProductName.coresiliconestrapstoneblue.productName
                ),
                getStringRes(context, R.string.WEARABLE_ACCESSORIES_CORE_SILICONE)
            ),

            StrapModel(
                getStringRes(
                    context, R.string.STRAP_COLOR_MINT
                ), R.drawable.img_accessory_silicon_strap_mint,
                ShopifyUtil.getShopifySKU(
                    ShopifyIdMap.shopifyMap,
                    ShopifyProductName.coresiliconestrapmint.productName
                ),
                getStringRes(context, R.string.WEARABLE_ACCESSORIES_CORE_SILICONE)
            ),

            StrapModel(
                getStringRes(
                    context, R.string.COLOR_RED
                ), R.drawable.img_accessory_silicon_strap_red,
                ShopifyUtil.getShopifySKU(
                    ShopifyIdMap.shopifyMap,
                    ShopifyProductName.coresiliconestrapwinered.productName
                ),
                getStringRes(context, R.string.WEARABLE_ACCESSORIES_CORE_SILICONE)
            ),

            StrapModel(
                getStringRes(
                    context, R.string.STRAP_COLOR_CANARY_YELLOW
                ), R.drawable.img_accessory_silicon_strap_yellow,
                ShopifyUtil.getShopifySKU(
                    ShopifyIdMap.shopifyMap,
                    ShopifyProductName.coresiliconestrapcanaryyellow.productName
                ),
                getStringRes(context, R.string.WEARABLE_ACCESSORIES_CORE_SILICONE)
            ),

            StrapModel(
                getStringRes(
                    context, R.string.STRAP_COLOR_OLIVE_GREEN
                ), R.drawable.img_accessory_silicon_strap_olive_green,
                ShopifyUtil.getShopifySKU(
                    ShopifyIdMap.shopifyMap,
                    ShopifyProductName.coresiliconestrapolivegreen.productName
                ),
                getStringRes(context, R.string.WEARABLE_ACCESSORIES_CORE_SILICONE)
            ),

            StrapModel(
                getStringRes(
                    context, R.string.COLOR_DISPLAY_NAME_TEAL
                ), R.drawable.img_accessory_silicon_strap_teal,
                ShopifyUtil.getShopifySKU(
                    ShopifyIdMap.shopifyMap,
                    ShopifyProductName.coresiliconestrapteal.productName
                ),
                getStringRes(context, R.string.WEARABLE_ACCESSORIES_CORE_SILICONE)
            ),

            StrapModel(
                getStringRes(
                    context, R.string.STRAP_COLOR_BLACK
                ), R.drawable.img_accessory_silicon_strap_black,
                ShopifyUtil.getShopifySKU(
                    ShopifyIdMap.shopifyMap,
                    ShopifyProductName.coresiliconestrapblack.productName
                ),
                getStringRes(context, R.string.WEARABLE_ACCESSORIES_CORE_SILICONE)
            ),

            StrapModel(
                getStringRes(
                    context, R.string.STRAP_COLOR_GRAY
                ), R.drawable.img_accessory_silicon_strap_grey,
                ShopifyUtil.getShopifySKU(
                    ShopifyIdMap.shopifyMap,
                    ShopifyProductName.coresiliconestrapgrey.productName
                ),
                getStringRes(context, R.string.WEARABLE_ACCESSORIES_CORE_SILICONE)
            )
        )

    }

    /**
     * Returns three Italian leather entries in light brown, dark brown, black order, each with its
     * own product name for the SKU lookup and one shared leather title string.
     */
    fun getLeatherStrap(context: Context): List<StrapModel> {

        // The trailing comma after the last entry is allowed by Kotlin call syntax and adds no
        // element, so the list still has three items.
        return listOf(
            StrapModel(
                getStringRes(
                    context, R.string.STRAP_COLOR_LIGHT_BROWN
                ), R.drawable.img_accessory_silicon_strap_brown,
                ShopifyUtil.getShopifySKU(
                    ShopifyIdMap.shopifyMap,
                    ShopifyProductName.coreitalianleatherstraplightbrown.productName
                ),
                getStringRes(context, R.string.WEARABLE_ACCESSORIES_CORE_ITALIAN_LEATHER_STRAP)
            ),

            StrapModel(
                getStringRes(
                    context, R.string.STRAP_COLOR_DARK_BROWN
                ), R.drawable.img_accessory_leather_strap_dark_brown,
                ShopifyUtil.getShopifySKU(
                    ShopifyIdMap.shopifyMap,
                    ShopifyProductName.coreitalianleatherstrapbrown.productName
                ),
                getStringRes(context, R.string.WEARABLE_ACCESSORIES_CORE_ITALIAN_LEATHER_STRAP)
            ),

            StrapModel(
                getStringRes(
                    context, R.string.STRAP_COLOR_BLACK
                ), R.drawable.img_accessory_silicon_strap_black_rock,
                ShopifyUtil.getShopifySKU(
                    ShopifyIdMap.shopifyMap,
                    ShopifyProductName.coreitalianleatherstrapblack.productName
                ),
                getStringRes(context, R.string.WEARABLE_ACCESSORIES_CORE_ITALIAN_LEATHER_STRAP)
            ),
        )
    }
}
