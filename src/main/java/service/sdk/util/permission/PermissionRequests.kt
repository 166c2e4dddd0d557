package service.sdk.util.permission

import android.app.Activity
import androidx.core.app.ActivityCompat

interface PermissionCallback {
    fun onGranted()

    /** noRationale: the system will not ask again ("don't ask again" was chosen). */
    fun onDenied(noRationale: Boolean)
}

class PermissionRequest(val permissions: Array<String>, val callback: PermissionCallback?)

/**
 * Pending permission requests; a request's code is its index here, and the host hands the result
 * to SDKCustomerServiceManager.onRequestPermissionsResult.
 */
object PermissionRequests {
    val requests: MutableList<PermissionRequest> = mutableListOf()

    fun request(activity: Activity, permissions: Array<String>, callback: PermissionCallback?) {
        requests.add(PermissionRequest(permissions, callback))
        ActivityCompat.requestPermissions(activity, permissions, requests.size - 1)
    }
}
