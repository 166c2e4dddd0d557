/*
 * Clicks a ProtocolLinkSpan and checks both of its effects. Its ClickEventListener is called with
 * type 1 and the span's index 2, and a ProtocolDetailActivity is started. Launching that activity
 * from the captured intent shows that the intent carries the title and URL, which the page loads
 * in its WebView through a ProtocolWebViewClient.
 */
package sdk.ui.web

import android.app.Activity
import android.widget.TextView
import com.netease.nis.quicklogin.listener.ClickEventListener
import com.netease.nis.quicklogin.ui.ProtocolDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProtocolLinkSpanTest {
    @Test
    fun linkTellsListenerAndOpensProtocolPage() {
        val clicks = mutableListOf<Pair<Int, Int>>()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ProtocolLinkSpan(ClickEventListener { type, index -> clicks.add(type to index) },
            "https://example.com/terms", "terms", 2).onClick(TextView(host))
        assertEquals(listOf(1 to 2), clicks)

        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val page = Robolectric.buildActivity(ProtocolDetailActivity::class.java, intent).setup().get()
        assertEquals("terms", page.title)
        assertEquals("https://example.com/terms", shadowOf(page.webView).lastLoadedUrl)
        assertTrue(shadowOf(page.webView).webViewClient is ProtocolWebViewClient)
    }
}
