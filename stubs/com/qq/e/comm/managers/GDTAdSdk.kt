// Stand-in for the Tencent ad SDK (not served here).
package com.qq.e.comm.managers

import android.content.Context

object GDTAdSdk {
    var appId: String? = null

    @JvmStatic
    fun init(context: Context, appId: String?) { this.appId = appId }
}
