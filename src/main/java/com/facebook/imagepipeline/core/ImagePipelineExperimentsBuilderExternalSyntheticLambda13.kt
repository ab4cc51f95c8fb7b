package com.facebook.imagepipeline.core

import kotlin.jvm.functions.Function0

// Defers a builder callback with the captured arguments.
class ImagePipelineExperimentsBuilderExternalSyntheticLambda13(
    val builder: ImagePipelineExperiments.Builder,
    val value: Int
) : Function0<Any?> {

    /**
     * The Int is forwarded as is, and any range check is left to the receiving builder method.
     */
    override fun invoke(): Any? {
        return ImagePipelineExperiments.Builder.`$r8$lambda$ku1OEm5x0IX0j28N2po9r2yQoEs`(builder, value)
    }
}
