package com.fendebex.commons.campaigns.shopify

/**
 * The shop's products and accessories. productName is the key a product is looked up by, and
 * matched against identifiers in lower case; it is the entry's own name.
 */
enum class ShopifyProductName {
    pulse,
    core2,
    wave,
    wavePro,
    minuendoearplugs,
    pulsebodystrap,
    coremagneticTuner,
    corescreenprotector2pack,
    extracoretunermounts2pack,
    extracoretunermounts3pack,
    extrachargingcable,
    extrachargingcableUSBC,
    coresiliconestrap,
    coresiliconestrapblack,
    coresiliconestrapcanaryyellow,
    coresiliconestrapgrey,
    coresiliconestrapmint,
    coresiliconestrapolivegreen,
    coresiliconestrapstoneblue,
    coresiliconestrapteal,
    coresiliconestrapwinered,
    coreitalianleatherstrap,
    coreitalianleatherstrapGray,
    coreitalianleatherstrapblack,
    coreitalianleatherstrapbrown,
    coreitalianleatherstraplightbrown,
    corewovennylonstrap,
    corewovennylonstrapgray,
    corewovennylonstrapred,
    corewovennylonstrapteal;

    @get:JvmName("productName")
    val productName: String get() = name

    /**
     * Call form of productName.
     */
    fun getProductName(): String = productName
}
