package com.shopify.sample

import android.os.Looper
import com.fendebex.commons.campaigns.country_info.ShopifyCountryInfo
import com.parse.ParseObject
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket
import java.net.Socket

/**
 * Runs the storefront stand-in (stubs/storefront-server/server.py) on a free port for a test class
 * and points the app's storefront setting at it.
 */
class StorefrontServer {

    private val port = ServerSocket(0).use { it.localPort }
    private val process: Process = ProcessBuilder("python3", "stubs/storefront-server/server.py", port.toString())
        .redirectErrorStream(true)
        .redirectOutput(File(System.getProperty("start.dir", "target/start")).resolveSibling("storefront-server.log"))
        .start()

    init {
        // The shop reads the buyer's country through this Parse class, which the app registers at start.
        ParseObject.registerSubclass(ShopifyCountryInfo::class.java)
        System.setProperty(ShopifyApplication.STOREFRONT_URL_PROPERTY, "http://127.0.0.1:$port/")
        val deadline = System.currentTimeMillis() + 10_000
        while (!accepts()) {
            check(process.isAlive && System.currentTimeMillis() < deadline) { "The storefront server did not start" }
            Thread.sleep(50)
        }
    }

    fun stop() {
        System.clearProperty(ShopifyApplication.STOREFRONT_URL_PROPERTY)
        process.destroy()
        process.waitFor()
    }

    private fun accepts(): Boolean = runCatching { Socket("127.0.0.1", port).close() }.isSuccess

    companion object {
        /**
         * Runs the main looper, where the shop delivers its results, until done() holds.
         */
        fun awaitOnMainLooper(done: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 10_000
            while (!done()) {
                check(System.currentTimeMillis() < deadline) { "No answer from the shop in time" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }
    }
}
