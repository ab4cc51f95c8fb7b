/**
 * Bundles a cart's id, checkout URL, lines, buyer identity and discount codes into one immutable
 * value.
 */
data class Cart(
    val id: String,
    val checkoutUrl: String,
    val lines: CartLines,
    val buyerIdentity: BuyerIdentity,
    val discountCodes: List<DiscountCode>
)
