package example

import android.app.Activity
import com.galravex.lib.privacy.view.PermissionDialogActivity
import com.galravex.lib.privacy.view.PrivacyDialogActivity
import com.galravex.statistics.StatisManager

/** One job: a button on the host screen; its action runs when the button is clicked. */
class Job(val name: String, val action: (ExampleActivity) -> Unit)

/**
 * The example's jobs, run in this order by ExampleRun (choose some with -Dexample.jobs=name,name).
 * Add a job with one line; add how the runner answers a screen the SDK opens to [screens].
 */
object ExampleJobs {

    val jobs = listOf(
        Job("statistics event") { host -> StatisManager.setOnEvent("example_click"); host.status("event sent") },
    )

    /** What the runner does on a screen the SDK opens, by Activity class name. */
    val screens: Map<String, (Activity) -> Unit> = mapOf(
        PrivacyDialogActivity::class.java.name to { screen ->
            ExampleRun.click(screen, if (System.getProperty("example.privacy") == "refuse") "不同意" else "同意")
        },
        PermissionDialogActivity::class.java.name to { screen -> ExampleRun.grantPermissions(screen) },
    )
}
