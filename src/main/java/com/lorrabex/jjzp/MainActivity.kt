/*
 * Hosts the Flutter UI and, after the default registration done by super, adds three plugins to
 * its engine, including the channel bridge FlutterToNativePlugin.
 */
package com.lorrabex.jjzp

import androidx.annotation.NonNull
import com.lorrabex.jjzp.ad.FlutterTencentadPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity: FlutterActivity() {
    override fun configureFlutterEngine(@NonNull flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(FlutterToNativePlugin())
        flutterEngine.plugins.add(FlutterAppUpgradePlugin())
        flutterEngine.plugins.add(FlutterTencentadPlugin())

    }
}
