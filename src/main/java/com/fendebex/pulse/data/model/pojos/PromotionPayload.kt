/*
 * Holds an object id and a model version, both nullable.
 */
package com.fendebex.pulse.data.model.pojos

data class PromotionPayload(
    val objectId: String?,
    val modelVersion: String?
)
