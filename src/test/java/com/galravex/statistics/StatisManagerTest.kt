/*
 * Starts a local StandInServer, initializes the SDK with a Robolectric activity, logs a user in
 * and fires one custom event, then checks what reached the statistics endpoint. Both the login and
 * the event are posted asynchronously, so the test polls the server's request log before it reads
 * any parameters.
 */
package com.galravex.statistics

import android.app.Activity
import android.os.Looper
import com.galravex.lib.GMSDKManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.CoreEndpoints
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class StatisManagerTest {

    @Test
    fun eventReachesTheStatisticsServerWithAppIdAndUser() {
        val server = StandInServer.start()
        try {
            GMSDKManager.init(Robolectric.buildActivity(Activity::class.java).setup().get())
            StatisManager.setLogin("u42")
            StatisManager.setOnEvent("pay_click", mapOf("amount" to "6"))
            val end = System.currentTimeMillis() + 10_000
            // Two posts are expected, one from setLogin and one from setOnEvent. The loop stops as
            // soon as both have arrived, or after ten seconds, and then the assertions report what
            // is missing.
            while (server.received.count { it.path == CoreEndpoints.STATISTICS_EVENT } < 2 && System.currentTimeMillis() < end) Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
            val events = server.received.filter { it.path == CoreEndpoints.STATISTICS_EVENT }.map { it.params() }
            // Sorting keeps the check independent of which of the two posts reached the server
            // first.
            assertEquals(listOf("login", "pay_click"), events.map { it["event"]!! }.sorted())
            val pay = events.first { it["event"] == "pay_click" }
            assertEquals("10086", pay["appId"])
            assertEquals("u42", pay["uid"])
            assertEquals("{\"amount\":\"6\"}", pay["params"])
        } finally {
            server.stop()
        }
    }
}
