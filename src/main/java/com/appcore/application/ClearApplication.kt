/*
 * Keeps the Application in a static field at startup, so helpers without a Context can reach one.
 */
package com.appcore.application

import android.app.Application
import android.content.Context

class ClearApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        contextDelegate = this
    }

    companion object {
        lateinit var contextDelegate: Context
    }
}
