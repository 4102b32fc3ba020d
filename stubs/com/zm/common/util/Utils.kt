// Stand-ins for the maker's framework utilities (com.zm.common.util, not served).
package com.zm.common.util

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebView
import com.zm.common.BaseApplication
import timber.log.Timber
import java.util.concurrent.Executor

/** Runs its tasks on the main thread. */
class AndroidExecutor : Executor {
    private val handler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
        handler.post(command)
    }
}

object LogUtils {
    fun debug(tag: String, message: String) = Log.d(tag, message)

    fun tag(tag: String): Timber.Tree = Timber.tag(tag)
}

/** Keeps one WebView that loads a page ahead of its use. */
class PreloadWebView private constructor() {
    var webView: WebView? = null
        private set

    fun preload(url: String) {
        (webView ?: WebView(BaseApplication.app).also { webView = it }).loadUrl(url)
    }

    companion object {
        private val preloader by lazy { PreloadWebView() }

        fun getInstance() = preloader
    }
}
