/**
 * Wraps a nullable CartData, so callers must check for null before reaching cartCreate.
 */
data class CartCreateResponse(val data: CartData?)
