/*
 * Bridges the flutter_tencentad channel to the Tencent ad SDK: register initialises it with an app
 * id, and showRewardVideoAd loads a reward video, shows it once loaded and replies whether a
 * reward came. Both branches read activity, which onAttachedToActivity sets, so a call before that
 * throws. The reward reply is sent from the ad listener, so it may arrive after onMethodCall
 * returns.
 */
package com.lorrabex.jjzp.ad

import android.app.Activity
import androidx.annotation.NonNull
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.util.AdError
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** FlutterTencentadPlugin */
class FlutterTencentadPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    lateinit var activity: Activity

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPluginBinding) {
        MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_tencentad").setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPluginBinding) {}

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        when (call.method) {
            "register" -> {
                // appId is null when the argument is missing and is passed on as is; the reply is
                // true either way.
                GDTAdSdk.init(activity.applicationContext, call.argument<String>("appId"))
                result.success(true)
            }
            "showRewardVideoAd" -> {
                // lateinit lets the listener refer to ad, which is assigned only after the
                // constructor returns.
                lateinit var ad: RewardVideoAD
                ad = RewardVideoAD(activity, call.argument<String>("posId"), object : RewardVideoADListener {
                    override fun onADLoad() = ad.showAD(activity)
                    override fun onReward() = result.success(true)
                    // Ad errors reply false rather than error, so Dart sees no exception.
                    override fun onError(error: AdError) = result.success(false)
                })
                ad.loadAD()
            }
            else -> result.notImplemented()
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) { activity = binding.activity }

    override fun onDetachedFromActivityForConfigChanges() {}

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {}

    override fun onDetachedFromActivity() {}
}
