/*
 * Keeps a builder and a supplier of any element type until invoke passes both to a static Builder
 * method.
 */
package com.facebook.imagepipeline.core

import com.facebook.common.internal.Supplier
import kotlin.jvm.functions.Function0

// Defers a builder callback with the captured arguments.
class ImagePipelineExperimentsBuilderExternalSyntheticLambda21(
    val builder: ImagePipelineExperiments.Builder,
    val supplier: Supplier<*>
) : Function0<Any?> {

    /**
     * The supplier is passed along here, and nothing in this class calls its get.
     */
    override fun invoke(): Any? {
        return ImagePipelineExperiments.Builder.`$r8$lambda$k_s7aioCZQbpAuUftm_LT7TWb7s`(builder, supplier)
    }
}
