package com.facebook.imagepipeline.core

import kotlin.jvm.functions.Function0

// Defers a builder callback with the captured arguments.
class ImagePipelineExperimentsBuilderExternalSyntheticLambda31(
    val builder: ImagePipelineExperiments.Builder,
    val value: Long
) : Function0<Any?> {

    override fun invoke(): Any? {
        // The value stays a Long end to end, so large values are not narrowed here.
        return ImagePipelineExperiments.Builder.`$r8$lambda$0T6ykDoimquzKc8iN4LFZ584ejE`(builder, value)
    }
}
