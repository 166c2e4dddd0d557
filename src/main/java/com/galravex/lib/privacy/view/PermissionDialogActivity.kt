/*
 * Asks for phone-state access, plus storage writing on Android 9 and older, then continues the SDK
 * start through GMSDKManager.onHandleAfterRequestPermission whether or not access was granted, and
 * closes without an animation.
 */
package com.galravex.lib.privacy.view

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import com.galravex.lib.GMSDKManager

/**
 * A transparent screen that asks for the runtime permissions the SDK uses, then hands on to
 * GMSDKManager.onHandleAfterRequestPermission and closes.
 */
class PermissionDialogActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val wanted = mutableListOf(Manifest.permission.READ_PHONE_STATE)
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) wanted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Only permissions not yet granted are requested; when none are missing, the flow moves on
        // without a system dialog.
        val missing = wanted.filter { checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) {
            done()
        } else {
            requestPermissions(missing.toTypedArray(), REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The grant results are not read, so a refusal also continues the flow.
        if (requestCode == REQUEST_CODE) done()
    }

    private fun done() {
        GMSDKManager.onHandleAfterRequestPermission()
        finish()
        // Called after finish so the closing transition plays no animation.
        overridePendingTransition(0, 0)
    }

    companion object {
        const val REQUEST_CODE = 1001
    }
}
