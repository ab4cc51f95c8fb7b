/**
 * Pairs a cart with a list of user errors, and either one may be null.
 */
data class CartCreate(
    val cart: Cart?,
    val userErrors: List<UserError>?
)
