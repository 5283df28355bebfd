/*
 * Applies the login page's config to a PhoneNumberAuthHelper, built from the activity's app label;
 * with a null helper configAuthPage does nothing.
 */
package com.lorrabex.jjzp.auth

import android.app.Activity
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper

/** The look of the one-tap login page, set on the helper before each login. */
class BaseUIConfig private constructor(
    private val activity: Activity,
    private val helper: PhoneNumberAuthHelper?
) {
    fun configAuthPage() {
        // loadLabel reads the label declared in the manifest and falls back to the package name.
        helper?.setAuthUIConfig(AuthUIConfig(activity.applicationInfo.loadLabel(activity.packageManager).toString()))
    }

    companion object {
        @JvmStatic
        fun init(activity: Activity, helper: PhoneNumberAuthHelper?) = BaseUIConfig(activity, helper)
    }
}
