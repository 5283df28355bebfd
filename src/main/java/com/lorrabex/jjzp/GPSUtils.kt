/*
 * Reads the last location the system already holds and asks for no new fix. Every getInstance call
 * builds a new instance bound to the application context, so no activity is kept.
 */
package com.lorrabex.jjzp

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location
import android.location.LocationManager

class GPSUtils private constructor(private val context: Context) {
    /** The last known fix, GPS first; null without one or without permission. */
    val location: Location?
        get() {
            // Checking first avoids the SecurityException that getLastKnownLocation throws when
            // the permission is missing.
            if (context.checkSelfPermission(ACCESS_FINE_LOCATION) != PERMISSION_GRANTED) return null
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        }

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = GPSUtils(context.applicationContext)
    }
}
