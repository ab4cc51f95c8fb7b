/**
 * Holds a buyer's email and country code as two strings, compared by value.
 */
data class BuyerIdentity(val email: String, val countryCode: String)
