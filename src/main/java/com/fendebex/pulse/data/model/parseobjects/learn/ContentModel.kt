/*
 * Holds shared Parse key names and the data model version this client supports.
 */
package com.fendebex.pulse.data.model.parseobjects.learn

class ContentModel {
    companion object {
        const val PRIORITY = "priority"
        const val MODEL_VERSION = "modelVersion"
        const val SUPPORTED_MODEL_VERSION = "1.0.0"
    }
}
