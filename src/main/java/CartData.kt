/**
 * Holds a nullable CartCreate, adding another null check between the response and its cart.
 */
data class CartData(val cartCreate: CartCreate?)
