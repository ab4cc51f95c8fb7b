/*
 * Keeps a builder and a WebP bitmap factory until invoke passes both to a static Builder method.
 */
package com.facebook.imagepipeline.core

import com.facebook.common.webp.WebpBitmapFactory
import kotlin.jvm.functions.Function0

// Defers a builder callback with the captured arguments.
class ImagePipelineExperimentsBuilderExternalSyntheticLambda30(
    val builder: ImagePipelineExperiments.Builder,
    val webpBitmapFactory: WebpBitmapFactory
) : Function0<Any?> {

    /**
     * The same factory instance goes to every call, and the method's result is returned as Any?.
     */
    override fun invoke(): Any? {
        return ImagePipelineExperiments.Builder.`$r8$lambda$vqE6Vvw0O2lhdA9946p4yaZ6QEI`(builder, webpBitmapFactory)
    }
}
