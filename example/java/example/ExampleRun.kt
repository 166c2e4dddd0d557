package example

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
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
        val server = StandInServer.start()
        try {
            println("stand-in server: ${server.baseUrl()}")
            val host = start("first start")
            val selected = System.getProperty("example.jobs")?.split(',')?.map { it.trim() }
            for (job in ExampleJobs.jobs.filter { selected == null || it.name in selected }) {
                println("== job: ${job.name}")
                val seen = server.received.size
                click(host, job.name)
                settle()
                server.received.drop(seen).forEach { println("   server got: ${it.method} ${it.path}") }
                show(host)
            }
            start("second start")
        } finally {
            server.stop()
        }
    }

    private fun start(label: String): ExampleActivity {
        println("== $label")
        val host = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        show(host)
        if (settle()) show(host)
        return host
    }

    companion object {
        private const val QUIET_MS = 1500L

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
                val dialog = ShadowDialog.getLatestDialog()
                val answer = ExampleJobs.dialogs[dialog?.let { shadowOf(it).title?.toString() }]
                if (dialog != null && dialog.isShowing && answer != null) {
                    println("-- dialog: ${shadowOf(dialog).title}")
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
            val button = buttons(activity.window.decorView).first { it.text.toString() == text }
            println("   click [$text]")
            button.performClick()
        }

        private fun buttons(view: View): List<Button> = when (view) {
            is Button -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
            else -> emptyList()
        }

        /** Grants what the screen asked for last and hands it the result. */
        fun grantPermissions(activity: Activity) {
            val asked = shadowOf(activity).lastRequestedPermission ?: return
            println("   grant ${asked.requestedPermissions.joinToString()}")
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        }
    }
}
