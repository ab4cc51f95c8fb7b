/*
 * Keeps a builder and a platform decoder options object until invoke passes both to a static
 * Builder method.
 */
package com.facebook.imagepipeline.core

import com.facebook.imagepipeline.platform.PlatformDecoderOptions
import kotlin.jvm.functions.Function0

// Defers a builder callback with the captured arguments.
class ImagePipelineExperimentsBuilderExternalSyntheticLambda34(
    val builder: ImagePipelineExperiments.Builder,
    val platformDecoderOptions: PlatformDecoderOptions
) : Function0<Any?> {

    /**
     * The same options instance goes to every call, and the method's result is returned unchanged
     * as Any?.
     */
    override fun invoke(): Any? {
        return ImagePipelineExperiments.Builder.`$r8$lambda$kI4LLXQ3Xdeauvlikd98PmUEANA`(builder, platformDecoderOptions)
    }
}
