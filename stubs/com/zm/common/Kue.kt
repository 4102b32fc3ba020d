// Stand-in for the maker's framework (com.zm.common, not served): the app-wide Kue instance and its
// small HTTP client (calls run on a background thread, answers come back on the main thread).
package com.zm.common

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

class Kue {
    val http = KueHttp()

    companion object {
        val kue = Kue()
    }
}

class KueHttp {
    var baseUrl = ""

    class Response(val body: String)

    class Request {
        var url = ""
        var data: Any? = null
        internal var onThen: (Response) -> Unit = {}
        internal var onFail: (Throwable) -> Unit = {}

        fun then(block: (Response) -> Unit) {
            onThen = block
        }

        fun fail(block: (Throwable) -> Unit) {
            onFail = block
        }
    }

    fun get(block: Request.() -> Unit) = enqueue("GET", Request().apply(block))

    fun post(block: Request.() -> Unit) = enqueue("POST", Request().apply(block))

    private fun enqueue(method: String, request: Request) = worker.execute {
        val result = runCatching { execute(method, request.url, request.data) }
        main.post { result.fold(request.onThen, request.onFail) }
    }

    /** Blocking call, for callers already off the main thread. */
    fun execute(method: String, url: String, data: Any? = null): Response {
        val connection = URL(baseUrl + url).openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (data != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(Gson().toJson(data).toByteArray()) }
        }
        if (connection.responseCode !in 200..299) throw IOException("HTTP ${connection.responseCode} for $url")
        return Response(connection.inputStream.bufferedReader().use { it.readText() })
    }

    companion object {
        private val worker = Executors.newSingleThreadExecutor()
        private val main = Handler(Looper.getMainLooper())
    }
}
