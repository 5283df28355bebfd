// Small working replacement for the XXPermissions library (not served here).
package com.hjq.permissions

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.provider.Settings

interface OnPermissionCallback {
    fun onGranted(permissions: MutableList<String>, all: Boolean)
    fun onDenied(permissions: MutableList<String>, never: Boolean)
}

object Permission {
    const val CAMERA = "android.permission.CAMERA"
    const val ACCESS_MEDIA_LOCATION = "android.permission.ACCESS_MEDIA_LOCATION"
}

class XXPermissions private constructor(private val activity: Activity) {
    private val names = mutableListOf<String>()

    fun permission(name: String) = apply { names += name }

    /**
     * Only checks what is already granted and calls back at once; XXPermissions itself first asks
     * the user for the missing ones.
     */
    fun request(callback: OnPermissionCallback) {
        val (granted, denied) = names.partition { activity.checkSelfPermission(it) == PERMISSION_GRANTED }
        if (granted.isNotEmpty()) callback.onGranted(granted.toMutableList(), denied.isEmpty())
        if (denied.isNotEmpty()) {
            // never: a permanent denial, for which the system shows no rationale.
            callback.onDenied(denied.toMutableList(), denied.none { activity.shouldShowRequestPermissionRationale(it) })
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = XXPermissions(activity)

        @JvmStatic
        fun startPermissionActivity(activity: Activity, permissions: List<String>) {
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            )
        }
    }
}
