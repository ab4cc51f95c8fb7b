/*
 * Activity base class whose lifecycle getter builds a LifecycleRegistry on first read and stores
 * it in the public field, and final stops subclasses from overriding the getter.
 */
package com.shopify.sample.view.base

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleRegistry

open class BaseSbShopLifecycleActivity : AppCompatActivity() {
    var lifecycleRegistry: LifecycleRegistry? = null

    // Lazily creates the registry on first access
    final override val lifecycle: LifecycleRegistry
        get() {
            if (lifecycleRegistry == null) {
                lifecycleRegistry = LifecycleRegistry(this)
            }
            // The cast is needed because a mutable nullable property cannot be smart-cast after
            // the null check.
            return lifecycleRegistry as LifecycleRegistry
        }
}
