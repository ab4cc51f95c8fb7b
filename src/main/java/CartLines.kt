/**
 * Lists a cart's lines as edges, so each line is reached through edge.node.
 */
data class CartLines(val edges: List<CartEdge>)
