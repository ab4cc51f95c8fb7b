/*
 * Keeps a builder and one producer factory method until invoke passes both to a static Builder
 * method.
 */
package com.facebook.imagepipeline.core

import kotlin.jvm.functions.Function0

// Defers a builder callback with the captured arguments.
class ImagePipelineExperimentsBuilderExternalSyntheticLambda15(
    val builder: ImagePipelineExperiments.Builder,
    val producerFactoryMethod: ImagePipelineExperiments.ProducerFactoryMethod
) : Function0<Any?> {

    /**
     * The factory method object is passed through as given, and the result comes back as Any?.
     */
    override fun invoke(): Any? {
        return ImagePipelineExperiments.Builder.`$r8$lambda$4SlexBXSYgny0XJOkMJxWGRrqQ0`(builder, producerFactoryMethod)
    }
}
