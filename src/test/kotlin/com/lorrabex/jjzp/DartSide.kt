/*
 * Sends one call, chosen by the system properties method, args (JSON) and channel, to a
 * Robolectric-built MainActivity and prints the reply as JSON. The plugin tests use the helpers
 * too: startApp builds the activity, send gathers the replies, and idleMain runs posted
 * main-thread work so that later replies arrive.
 */
package com.lorrabex.jjzp

import android.os.Looper
import com.google.gson.Gson
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowPausedLooper

/** The Dart side: starts MainActivity, sends one call, prints the reply. */
@RunWith(RobolectricTestRunner::class)
class DartSide {
    @Test
    fun send() {
        // Gson reads JSON numbers into a Map as Double, so 1 reaches the handler as 1.0.
        val args = System.getProperty("args")?.let { Gson().fromJson(it, Map::class.java) }
        val reply = startApp().send(System.getProperty("method"), args, System.getProperty("channel") ?: "flutter_to_native")
        idleMain()
        println(if (reply.isEmpty()) "no reply (pending)" else Gson().toJson(reply.single()))
    }
}

fun startApp(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

/** Runs the main thread's posts, waiting up to 5 s for the first. */
fun idleMain() = (shadowOf(Looper.getMainLooper()) as ShadowPausedLooper).run { poll(5000); idle() }

/**
 * The list is returned at once; replies posted for later fill it only after idleMain.
 */
fun ActivityController<MainActivity>.send(method: String, args: Any? = null, channel: String = "flutter_to_native"): List<Any?> {
    val replies = mutableListOf<Any?>()
    get().flutterEngine!!.binaryMessenger.send(channel, MethodCall(method, args), object : MethodChannel.Result {
        override fun success(result: Any?) { replies += result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies += "error $errorCode: $errorMessage" }
        override fun notImplemented() { replies += "not implemented" }
    })
    return replies
}
