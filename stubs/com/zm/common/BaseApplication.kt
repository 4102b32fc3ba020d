// Stand-in for the maker's framework (com.zm.common, not served): the application that keeps itself as `app`.
package com.zm.common

import android.app.Application

open class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        app = this
    }

    companion object {
        lateinit var app: Application
    }
}
