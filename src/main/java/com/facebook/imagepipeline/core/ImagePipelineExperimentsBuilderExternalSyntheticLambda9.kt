/*
 * Keeps a builder, two flags and two Int values until invoke passes all five to a static Builder
 * method.
 */
package com.facebook.imagepipeline.core

import kotlin.jvm.functions.Function0

// Defers a builder callback with the captured arguments.
class ImagePipelineExperimentsBuilderExternalSyntheticLambda9(
    val builder: ImagePipelineExperiments.Builder,
    val flag: Boolean,
    val firstValue: Int,
    val secondValue: Int,
    val otherFlag: Boolean
) : Function0<Any?> {

    /**
     * The arguments go in constructor order, and the two Ints share a type, so swapping them would
     * still compile.
     */
    override fun invoke(): Any? {
        return ImagePipelineExperiments.Builder.`$r8$lambda$ua6uqV3j4lgMptp6rWKYqUkmViA`(builder, flag, firstValue, secondValue, otherFlag)
    }
}
