/*
 * Serves the flutter_app_upgrade channel: getAppInfo reports this app's package name and version,
 * and toMarket tries to open its store page. onAttachedToEngine must run first, since it both sets
 * mContext and registers the handler. Each call is answered once, from within onMethodCall.
 */
package com.lorrabex.jjzp

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.NonNull
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** FlutterAppUpgradePlugin */
class FlutterAppUpgradePlugin : FlutterPlugin, MethodCallHandler {
    lateinit var mContext: Context

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPluginBinding) {
        mContext = flutterPluginBinding.applicationContext
        MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_app_upgrade").setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPluginBinding) {}

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        when (call.method) {
            "getAppInfo" -> {
                val info = mContext.packageManager.getPackageInfo(mContext.packageName, 0)
                // versionCode is the long version code, so Dart gets a 64-bit value such as 1L.
                result.success(
                    mapOf("packageName" to info.packageName, "versionName" to info.versionName, "versionCode" to info.longVersionCode)
                )
            }
            "toMarket" -> {
                // NEW_TASK is required because mContext is an application context, not an
                // activity.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${mContext.packageName}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // resolveActivity is null when no installed app handles market links; then nothing
                // starts and Dart gets false.
                val canOpen = intent.resolveActivity(mContext.packageManager) != null
                if (canOpen) mContext.startActivity(intent)
                result.success(canOpen)
            }
            else -> result.notImplemented()
        }
    }
}
