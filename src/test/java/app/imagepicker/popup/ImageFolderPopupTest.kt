/*
 * Shows the folder pop-up from a real Robolectric activity with two folders, then checks its rows,
 * its height and that a touch outside closes it. The list is measured and laid out by hand so that
 * its rows exist as child views before they are read.
 */
package app.imagepicker.popup

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import com.hy.trading.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import sdk.trading.core.feature.media.imagepicker.model.ImageFolder

@RunWith(RobolectricTestRunner::class)
class ImageFolderPopupTest {

    @Test
    fun listsTheFoldersAndClosesOnAnOutsideTouch() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val popup = ImageFolderPopup(activity, listOf(ImageFolder("Camera", null), ImageFolder("Screenshots", null)))
        popup.showAtLocation(activity.window.decorView, 0, 0, 0)
        // The measure and layout pass makes the RecyclerView bind its rows, so getChildAt(0) has a
        // row to read.
        popup.recyclerView.measure(1000, 1000)
        popup.recyclerView.layout(0, 0, 1000, 1000)
        assertEquals(2, popup.recyclerView.adapter!!.itemCount)
        assertEquals("Camera", popup.recyclerView.getChildAt(0).findViewById<TextView>(R.id.textView).text.toString())
        // The height is 60 percent of the screen height, truncated to an integer: 1000 pixels
        // gives 600, and 1001 gives 600 as well, since 600.6 is cut down.
        assertEquals((activity.resources.displayMetrics.heightPixels * 0.6).toInt(), popup.height)

        assertTrue(popup.isShowing)
        val now = SystemClock.uptimeMillis()
        // The touch reaches the pop-up's window, whose interceptor closes it.
        popup.contentView.rootView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 1f, 1f, 0))
        assertFalse(popup.isShowing)
    }
}
