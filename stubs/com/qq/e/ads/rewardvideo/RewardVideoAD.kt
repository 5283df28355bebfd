// Stand-in for the Tencent ad SDK (not served here).
package com.qq.e.ads.rewardvideo

import android.app.Activity
import android.content.Context
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.util.AdError

interface RewardVideoADListener {
    fun onADLoad()
    fun onReward()
    fun onError(error: AdError)
}

class RewardVideoAD(context: Context, private val posId: String?, private val listener: RewardVideoADListener) {
    fun loadAD() {
        when {
            GDTAdSdk.appId.isNullOrEmpty() -> listener.onError(AdError(4001, "SDK not initialised"))
            posId.isNullOrEmpty() -> listener.onError(AdError(4002, "empty posId"))
            else -> listener.onADLoad()
        }
    }

    /**
     * Rewards at once, with no video shown, unlike the real SDK.
     */
    fun showAD(activity: Activity) { listener.onReward() }
}
