package com.shopify.sample

import android.app.Application
import com.shopify.buy3.GraphClient
import com.shopify.sample.domain.usecases.UseCases

/**
 * The Application the shop code runs in: the shop screens check for it and take their use cases and
 * Storefront client from it.
 */
abstract class BaseApplication : Application() {

    abstract fun useCases(): UseCases

    abstract fun graphClient(): GraphClient
}
