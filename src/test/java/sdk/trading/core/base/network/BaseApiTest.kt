/*
 * Checks how BaseApi subclasses sign, encrypt and send requests to a local StandInServer and
 * report back through ResponseCallback. setUp gives the client the app ID, signing key and RSA
 * public key that the server expects. Callbacks append to a synchronized list, and await pumps the
 * main looper and polls until the expected number of results has arrived.
 */
package sdk.trading.core.base.network

import android.os.Looper
import com.hy.trading.base.network.bean.ResponseBean
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdk.trading.core.api.ImageUploadApi
import sdk.trading.core.base.util.AppConfig
import sdk.trading.core.base.util.crypto.RsaUtil
import sdk.trading.core.feature.video.VideoUploadApi
import standin.StandInServer
import standin.TradeEndpoints
import java.io.File
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class BaseApiTest {

    private lateinit var server: StandInServer
    private val results: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private val listener = object : BaseApi.ResponseCallback<Any>() {
        override fun onRequestSuccess(result: Any) { results.add("ok:$result") }
        override fun onRequestDefeat(responseBean: ResponseBean) { results.add("defeat:${responseBean.code}:${responseBean.msg}") }
    }

    @Before
    fun setUp() {
        server = StandInServer.start()
        AppConfig.appId = "app1"
        AppConfig.signKey = TradeEndpoints.TRADING_SIGN_KEY
        RsaUtil.publicKey = TradeEndpoints.publicKey()
    }

    @After
    fun tearDown() = server.stop()

    private fun await(count: Int) {
        val end = System.currentTimeMillis() + 10_000
        while (results.size < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Passing the results as the message shows what did arrive when the count is wrong; await
        // also fails if more results arrived than expected.
        assertEquals(results.toString(), count, results.size)
    }

    /**
     * Each call builds a fresh API object aimed at the host in the StandInServer.SETTING system
     * property and wired to the shared listener.
     */
    private fun grayEnvApi() = object : BaseApi() {
        override fun host(): String = System.getProperty(StandInServer.SETTING)
        override fun path(): String = "/pb/api/user/v1/isGrayEnv"
    }.apply { listener = this@BaseApiTest.listener }

    @Test
    fun signedEncryptedRequestIsCheckedByTheServer() {
        grayEnvApi().getWithTimeout(mutableMapOf<String, Any>("user" to "u1", "game" to "g1"), 5000, 5000)
        await(1)
        assertTrue(results[0], results[0].startsWith("ok:") && results[0].contains("\"gray\":false"))
        val sent = server.received.last()
        assertEquals("app1", sent.header("X-AppId"))
        // Only rsa_params appears in the query, so the plain user and game parameters travel
        // encrypted inside it.
        assertTrue(sent.query.keys == setOf("rsa_params"))

        // Signing with a key the server does not know gets HTTP 401, which is delivered as a
        // defeat with an empty message.
        AppConfig.signKey = "other-key"
        grayEnvApi().getWithTimeout(mutableMapOf<String, Any>("user" to "u1"), 5000, 5000)
        await(2)
        assertEquals("defeat:401:", results[1])
    }

    @Test
    fun signedPostsSendJsonAndSignedFormPostsSendAForm() {
        grayEnvApi().postSigned(mutableMapOf<String, Any>("user" to "u1"))
        await(1)
        assertTrue(results[0], results[0].startsWith("ok:"))
        assertTrue(server.received.last().header("Content-Type").startsWith("application/json"))

        grayEnvApi().postSignedForm(mutableMapOf<String, Any>("user" to "u1"))
        await(2)
        assertTrue(results[1], results[1].startsWith("ok:"))
        assertTrue(server.received.last().header("Content-Type").startsWith("application/x-www-form-urlencoded"))
    }

    @Test
    fun aMissingImageIsReported() {
        ImageUploadApi().apply { listener = this@BaseApiTest.listener }.uploadImage(File("/no/such/picture.jpg"))
        await(1)
        // A file that does not exist is reported as a defeat with code -1 and the fixed failure
        // message.
        assertEquals("defeat:-1:请求失败", results[0])
    }

    @Test
    fun imageUploadPutsTheFileAndAMissingVideoIsReported() {
        val image = File.createTempFile("pic", ".jpg").apply { writeBytes(byteArrayOf(9, 8, 7)) }
        ImageUploadApi().apply { listener = this@BaseApiTest.listener }.uploadImage(image)
        await(1)
        // A successful upload returns a result containing /trading/files/image. The file goes up
        // as a PUT carrying its raw bytes with the image/jpeg type.
        assertTrue(results[0], results[0].contains("/trading/files/image"))
        val put = server.received.last()
        assertEquals("PUT", put.method)
        assertEquals("image/jpeg", put.header("Content-Type"))
        assertArrayEquals(byteArrayOf(9, 8, 7), put.body)

        VideoUploadApi().apply { listener = this@BaseApiTest.listener }.uploadFile(File("/no/such/video.mp4"))
        await(2)
        assertEquals("defeat:-1:请求失败", results[1])
    }
}
