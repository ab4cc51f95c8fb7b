/**
 * Pairs one Merchandise with an Int quantity, which together describe a single cart line.
 */
data class CartNode(val merchandise: Merchandise, val quantity: Int)
