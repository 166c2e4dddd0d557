package example

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.net.HttpURLConnection
import java.net.URL

/**
 * Runs the example host under Robolectric against the stand-in server: the first start, each job
 * of ExampleJobs, then a second start; prints every screen that shows and its visible texts.
 * Robolectric only records the Activities the SDK starts: this runner builds each one from its
 * intent and answers it as ExampleJobs.screens says.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    @Test
    fun run() {
        System.setProperty("robolectric.bindRealServices", "true") // bound services run (background download)
        server = StandInServer.start()
        try {
            println("stand-in server: ${server.baseUrl()}")
            val host = start("first start")
            val selected = System.getProperty("example.jobs")?.split(',')?.map { it.trim() }
            for (job in ExampleJobs.jobs.filter { selected == null || it.name in selected }) {
                println("== job: ${job.name}")
                val seen = server.received.size
                click(host, job.name)
                settle()
                printRequests(seen)
                show(host)
            }
            start("second start")
        } finally {
            server.stop()
        }
    }

    private fun start(label: String): ExampleActivity {
        println("== $label")
        val seen = server.received.size
        val host = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        show(host)
        if (settle()) show(host)
        printRequests(seen)
        return host
    }

    private fun printRequests(from: Int) = server.received.drop(from).forEach { println("   server got: ${it.method} ${it.path}") }

    companion object {
        private const val QUIET_MS = 1500L

        /** The stand-in server of this run (jobs set its switches in its state). */
        lateinit var server: StandInServer

        /**
         * Runs posted work and builds each Activity started meanwhile, until nothing happens for a
         * while; true if a screen was started.
         */
        fun settle(): Boolean {
            var started = false
            val app = shadowOf(RuntimeEnvironment.getApplication())
            var end = System.currentTimeMillis() + QUIET_MS
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
                val shown = dialog?.let { listOfNotNull(shadowOf(it).title?.toString()) + texts(it.window!!.decorView) }.orEmpty()
                val answer = ExampleJobs.dialogs.entries.firstOrNull { it.key in shown }?.value
                if (dialog != null && answer != null) {
                    println("-- dialog: ${shown.filter { it.isNotEmpty() }.distinct().joinToString(" | ")}")
                    answer(dialog)
                    end = System.currentTimeMillis() + QUIET_MS
                }
                val intent = app.nextStartedActivity
                if (intent == null) {
                    Thread.sleep(50)
                    continue
                }
                val name = intent.component?.className
                if (name == null) {
                    println("   (intent ${intent.action})")
                    continue
                }
                @Suppress("UNCHECKED_CAST")
                val screen = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
                show(screen)
                ExampleJobs.screens[name]?.invoke(screen)
                started = true
                end = System.currentTimeMillis() + QUIET_MS
            }
            return started
        }

        fun show(activity: Activity) {
            println("-- screen: ${activity.javaClass.simpleName}${if (activity.isFinishing) " (closed)" else ""}")
            texts(activity.window.decorView).forEach { println("   $it") }
            views(activity.window.decorView, WebView::class.java).mapNotNull { shadowOf(it).lastLoadedUrl }.forEach { println("   page $it: ${fetch(it)}") }
        }

        /** Robolectric's WebView loads nothing: the runner fetches the page it was given, as a browser would. */
        private fun fetch(url: String): String = (URL(url).openConnection() as HttpURLConnection).run {
            if (responseCode != 200) "HTTP $responseCode"
            else "HTTP 200 " + inputStream.reader().readText().replace(Regex("<[^>]*>"), " ").replace(Regex("\\s+"), " ").trim()
        }

        private fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            view is Button -> listOf("[${view.text}]")
            view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
            else -> emptyList()
        }

        /** Clicks the visible button with this text. */
        fun click(activity: Activity, text: String) {
            val button = views(activity.window.decorView, Button::class.java).first { it.text.toString() == text }
            println("   click [$text]")
            button.performClick()
        }

        private fun <T : View> views(view: View, type: Class<T>): List<T> = when {
            type.isInstance(view) -> listOf(type.cast(view))
            view is ViewGroup -> (0 until view.childCount).flatMap { views(view.getChildAt(it), type) }
            else -> emptyList()
        }

        /** Grants what the screen asked for last and hands it the result. */
        fun grantPermissions(activity: Activity) {
            val asked = shadowOf(activity).lastRequestedPermission ?: return
            println("   grant ${asked.requestedPermissions.joinToString()}")
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
            // answered as the system's permission screen answers, which also ends the activity's
            // request in flight (while one is, Android cancels any further request at once)
            val screen = generateSequence { shadowOf(activity).nextStartedActivityForResult }
                .first { it.intent.action == "android.content.pm.action.REQUEST_PERMISSIONS" }
            shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                    IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }))
        }
    }
}
