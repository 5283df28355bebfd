/*
 * Stores MethodChannel results under string keys so they can be answered later by whoever gets
 * this model from App's provider.
 */
package com.lorrabex.jjzp

import androidx.lifecycle.ViewModel
import io.flutter.plugin.common.MethodChannel

class AppViewModel : ViewModel() {
    val callBackMap = mutableMapOf<String, MethodChannel.Result>()
}
