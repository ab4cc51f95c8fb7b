package com.facebook.imagepipeline.core

import kotlin.jvm.functions.Function0

// Defers a builder callback with the captured arguments.
class ImagePipelineExperimentsBuilderExternalSyntheticLambda16(
    val builder: ImagePipelineExperiments.Builder,
    val value: Int
) : Function0<Any?> {

    /**
     * The result is typed Any?, so callers must not assume a non-null value.
     */
    override fun invoke(): Any? {
        return ImagePipelineExperiments.Builder.`$r8$lambda$jBpKJTC_gEtNIdOG1C0rmLaAcFs`(builder, value)
    }
}
