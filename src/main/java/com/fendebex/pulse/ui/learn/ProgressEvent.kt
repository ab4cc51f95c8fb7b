/*
 * Wraps a single mutable Int progress value that must be given at construction.
 */
package com.fendebex.pulse.ui.learn

class ProgressEvent {
    var progress: Int = 0

    constructor(progress: Int) {
        this.progress = progress
    }
}
