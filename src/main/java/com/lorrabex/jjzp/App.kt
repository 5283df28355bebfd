/*
 * Exposes the Application to static code and owns a ViewModelProvider whose store lives with App,
 * so get gives back one instance per model class.
 */
package com.lorrabex.jjzp

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

/** One app-wide ViewModelStore, so every plugin shares AppViewModel. */
class App : Application() {
    val appViewModelProvider by lazy { ViewModelProvider(ViewModelStore(), ViewModelProvider.NewInstanceFactory()) }

    override fun onCreate() {
        super.onCreate()
        // getInstance throws until this line runs.
        instance = this
    }

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun getInstance(): App = instance
    }
}
