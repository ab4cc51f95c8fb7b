/*
 * Keeps a builder and a fixed flag until invoke hands both to a static Builder method.
 */
package com.facebook.imagepipeline.core

import kotlin.jvm.functions.Function0

// Defers a builder callback with the captured arguments.
class ImagePipelineExperimentsBuilderExternalSyntheticLambda14(
    val builder: ImagePipelineExperiments.Builder,
    val enabled: Boolean
) : Function0<Any?> {

    /**
     * Each call passes the same two values again and returns the method's result.
     */
    override fun invoke(): Any? {
        return ImagePipelineExperiments.Builder.`$r8$lambda$MFTObCCX6A2ziXjIfgtEkjGewKU`(builder, enabled)
    }
}
