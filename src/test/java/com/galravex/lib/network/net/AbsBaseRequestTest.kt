/*
 * Drives AbsBaseRequest end to end against StandInServer. EventRequest only names a path. send
 * posts or gets a parameter map, then pumps the main looper until the callback has stored a
 * success or a defeat, or until ten seconds pass. The cases cover a JSON body mapped into Receipt,
 * the headers and parameters the server received, a server error code that still has typed data, a
 * plain page taken as success, and a stopped server taken as a transport failure. start brings the
 * server up before GMSDKManager.init runs on a fresh Activity. JUnit makes a new instance per
 * test, so success and defeat start as null each time.
 */
package com.galravex.lib.network.net

import android.app.Activity
import android.os.Looper
import com.galravex.lib.GMSDKManager
import com.galravex.lib.network.net.bean.ResponseBean
import com.urlhttp.annotation.JsonKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.CoreEndpoints
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class AbsBaseRequestTest {

    /** The smallest request: the statistics event endpoint on the main base URL. */
    class EventRequest(private val path: String = CoreEndpoints.STATISTICS_EVENT) : AbsBaseRequest() {
        override fun setUrl() = path
    }

    class Receipt {
        /**
         * JsonKey maps the body field "event" onto eventName; count carries no annotation.
         */
        @JsonKey("event")
        var eventName: String? = null
        var count = 0
    }

    private lateinit var server: StandInServer
    /**
     * A test expects exactly one of success and defeat to be set, and the wait in send ends on
     * either.
     */
    private var success: ResponseBean<Receipt>? = null
    private var defeat: ResponseBean<*>? = null

    private val callBack = object : AbsBaseRequest.CallBack<ResponseBean<Receipt>>() {
        override fun onRequestSuccess(t: ResponseBean<Receipt>) { success = t }
        override fun onRequestDefeat(data: ResponseBean<*>) { defeat = data }
    }

    @Before
    fun start() {
        server = StandInServer.start()
        GMSDKManager.init(Robolectric.buildActivity(Activity::class.java).setup().get())
    }

    @After
    fun stop() = server.stop()

    private fun send(params: Map<String, Any?>, get: Boolean = false, path: String = CoreEndpoints.STATISTICS_EVENT) {
        val request = EventRequest(path)
        request.setCallBack(callBack)
        if (get) request.sendGetRequest(params) else request.sendPostRequest(params)
        // The ten-second cap keeps a lost callback from hanging the run; the test's assertions on
        // the null fields then fail instead.
        val end = System.currentTimeMillis() + 10_000
        while (success == null && defeat == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            // Robolectric's main looper runs posted work only when idled, so each pass runs any
            // callback the request has posted to it.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun successIsParsedIntoTheCallbackBean() {
        send(mapOf("event" to "start", "level" to 3))
        assertNull(defeat)
        assertEquals(200, success!!.code)
        assertEquals("start", success!!.data.eventName)
        assertEquals(1, success!!.data.count)
        // The last received request on the event path is the one this test sent.
        val received = server.received.last { it.path == CoreEndpoints.STATISTICS_EVENT }
        assertEquals("10086", received.header("x-996sdk-appid"))
        assertNotNull(received.header("x-996sdk-sign"))
        assertNotNull(received.header("User-Agent"))
        // The integer 3 arrives as the string "3", since parameters travel as text.
        assertEquals("3", received.params()["level"])
    }

    @Test
    fun getSendsTheParametersInTheQuery() {
        send(mapOf("event" to "open"), get = true)
        assertEquals("open", success!!.data.eventName)
        assertEquals("GET", server.received.last { it.path == CoreEndpoints.STATISTICS_EVENT }.method)
    }

    @Test
    fun serverErrorCodeReachesDefeatWithTypedData() {
        // No event name is sent, which the server answers with its bad-request code and message.
        send(mapOf("level" to 3))
        assertNull(success)
        assertEquals(CoreEndpoints.CODE_BAD_REQUEST, defeat!!.code)
        assertEquals("event name required", defeat!!.msg)
        // Even on defeat the data is deserialized as Receipt, here with count left at 0.
        assertEquals(0, (defeat!!.data as Receipt).count)
    }

    @Test
    fun plainPageIsASuccessWithItsHttpCode() {
        // An HTML page has no JSON envelope, yet it is reported as a success with the HTTP code
        // 200 and null data.
        send(emptyMap(), get = true, path = "/privacy/user.html")
        assertEquals(200, success!!.code)
        assertNull(success!!.data)
    }

    @Test
    fun unreachableServerIsADefeat() {
        // Stopping the server first leaves nothing listening, so the request fails in transport
        // and defeat carries TRANSPORT_FAILURE.
        server.stop()
        send(mapOf("event" to "start"))
        assertNull(success)
        assertEquals(AbsBaseRequest.TRANSPORT_FAILURE, defeat!!.code)
    }
}
