/**
 * Wraps one CartNode, so each entry in CartLines.edges carries exactly one node.
 */
data class CartEdge(val node: CartNode)
