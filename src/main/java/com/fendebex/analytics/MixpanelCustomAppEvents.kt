/*
 * Provides one lazily created shared instance of MixpanelCustomAppEvents through a holder object,
 * and the private constructor blocks other instances.
 */
package com.fendebex.analytics

class MixpanelCustomAppEvents private constructor() {
        private val TAG = this.javaClass.simpleName

        companion object {
            val instance by lazy { Holder.INSTANCE }
        }

        private object Holder {
            val INSTANCE = MixpanelCustomAppEvents()
        }
    }
