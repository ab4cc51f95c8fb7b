/*
 * Hides where practice totals come from behind one callable function.
 */
package com.fendebex.home.v4.model.practice

interface PracticeLevelProvider {
    /**
     * The result is nullable, so callers must handle a missing value.
     */
    operator fun invoke(): PracticeLevelData?
}
