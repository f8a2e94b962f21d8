package com.garderia.innsochat

import android.os.Looper
import app.concurrent.ChatExecutors
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.LocalTime
import java.util.concurrent.ForkJoinPool

/**
 * GarderiaChat is a process-wide singleton and Robolectric gives each test a new Application:
 * each test starts from a fresh init with its own config.
 */
object TestChat {
    fun init(rootUrl: String, tenantId: String = "tenant-1", configId: String = "config-1"): GarderiaChat {
        settle()
        reset()
        GarderiaChat.init(RuntimeEnvironment.getApplication(), GarderiaChat.Config(rootUrl, tenantId, configId))
        return GarderiaChat.getInstance()
    }

    fun reset() {
        GarderiaChat::class.java.getDeclaredField("current").apply { isAccessible = true }.set(null, null)
    }

    /** Waits for the library's background work and runs what it posted to the main thread. */
    fun settle() {
        val pool = ChatExecutors.pool as ForkJoinPool
        repeat(4) {
            val deadline = System.currentTimeMillis() + 20_000
            while (!pool.isQuiescent && System.currentTimeMillis() < deadline) Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Opening hours around the stand-in's clock: open now, or opening in an hour. */
    fun hours(openNow: Boolean): Array<String> {
        val now = LocalTime.now()
        val from = if (openNow) now.minusHours(1) else now.plusHours(1)
        return arrayOf("openFrom=${from.withSecond(0).withNano(0)}", "openUntil=${from.plusHours(2).withSecond(0).withNano(0)}")
    }
}
