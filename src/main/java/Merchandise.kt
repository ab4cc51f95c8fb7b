/**
 * Describes an item by its id, title and Price, compared field by field.
 */
data class Merchandise(val id: String, val title: String, val price: Price)
