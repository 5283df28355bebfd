// Stand-in for the Flutter engine (not served here).
package io.flutter.embedding.engine

import android.app.Activity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger

/**
 * Holds just a messenger and a plugin list; unlike Flutter's engine it runs no Dart.
 */
class FlutterEngine(private val activity: Activity) {
    val binaryMessenger = BinaryMessenger()
    val plugins = Plugins()
    private val binding = FlutterPlugin.FlutterPluginBinding(activity.applicationContext, binaryMessenger)

    inner class Plugins {
        val added = mutableListOf<FlutterPlugin>()

        fun add(plugin: FlutterPlugin) {
            added += plugin
            plugin.onAttachedToEngine(binding)
            (plugin as? ActivityAware)?.onAttachedToActivity(ActivityPluginBinding(activity))
        }

        fun removeAll() {
            for (plugin in added) {
                (plugin as? ActivityAware)?.onDetachedFromActivity()
                plugin.onDetachedFromEngine(binding)
            }
            added.clear()
        }
    }
}
