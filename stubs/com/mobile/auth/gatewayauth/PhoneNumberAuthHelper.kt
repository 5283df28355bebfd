// Stand-in for the one-tap sign-in SDK (not served here).
package com.mobile.auth.gatewayauth

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import com.mobile.auth.gatewayauth.model.TokenRet
import java.util.UUID

interface TokenResultListener {
    fun onTokenSuccess(s: String)
    fun onTokenFailed(s: String)
}

class AuthUIConfig(val navText: String)

class Reporter {
    fun setLoggerEnable(enable: Boolean) {}
}

class PhoneNumberAuthHelper private constructor(private var listener: TokenResultListener?) {
    val reporter = Reporter()
    private var secret: String? = null

    fun setAuthSDKInfo(secInfo: String?) { secret = secInfo }

    /**
     * Ignored here; the real SDK styles its login page with it.
     */
    fun setAuthUIConfig(config: AuthUIConfig) {}

    fun setAuthListener(listener: TokenResultListener?) { this.listener = listener }

    /** The page comes up at once; the token follows, as if the user confirmed. */
    fun getLoginToken(context: Context, timeout: Int) {
        // timeout is ignored, and the token is made locally rather than fetched from a carrier.
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (secret.isNullOrEmpty() || telephony.simState != TelephonyManager.SIM_STATE_READY) {
            listener?.onTokenFailed(TokenRet.toJson("600007", "no SIM ready or no SDK secret", ""))
            return
        }
        listener?.onTokenSuccess(TokenRet.toJson("600001", "auth page up", ""))
        val token = UUID.nameUUIDFromBytes((telephony.simOperator + secret).toByteArray()).toString()
        Handler(Looper.getMainLooper()).post {
            listener?.onTokenSuccess(TokenRet.toJson("600000", "token got", token))
        }
    }

    fun quitLoginPage() {}

    companion object {
        @JvmStatic
        fun getInstance(context: Context, listener: TokenResultListener?) = PhoneNumberAuthHelper(listener)
    }
}
