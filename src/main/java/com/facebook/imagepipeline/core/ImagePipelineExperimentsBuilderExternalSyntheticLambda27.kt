package com.facebook.imagepipeline.core

import kotlin.jvm.functions.Function0

// Defers a builder callback with the captured arguments.
class ImagePipelineExperimentsBuilderExternalSyntheticLambda27(
    val builder: ImagePipelineExperiments.Builder,
    val value: Int
) : Function0<Any?> {

    /**
     * Zero and negative Ints are forwarded unchanged, with no clamping here.
     */
    override fun invoke(): Any? {
        return ImagePipelineExperiments.Builder.`$r8$lambda$Gn3LrLHEWcXmkgntJ9pUV6F4ndA`(builder, value)
    }
}
