// Stand-in for the app's backend (not served): a small HTTP server on loopback. It serves the config in
// backend.json and the icons beside it, creates device UDIs and temporary-user tokens, answers device sync and keeps
// the events reported to it. From the command line (port 8089 unless -Dbackend.port is given):
//   mvn -q compile exec:java -Dexec.mainClass=backend.BackendServerKt
package backend

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class BackendServer(port: Int = 0, private val dataFile: File = File("stubs/backend/backend.json")) {
    val config: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    val events = CopyOnWriteArrayList<JsonObject>()
    private val tokens = ConcurrentHashMap.newKeySet<String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val text = exchange.requestBody.reader().readText()
            val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
            val path = exchange.requestURI.path
            val bytes = if (path.startsWith("/icons/")) File(dataFile.parentFile, path.removePrefix("/icons/")).takeIf { it.isFile }?.readBytes()
            else answer(path, body)?.toString()?.toByteArray()
            exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
            exchange.responseBody.use { if (bytes != null) it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun json(vararg pairs: Pair<String, Any>): JsonElement = Gson().toJsonTree(mapOf(*pairs))

    private fun answer(path: String, body: JsonObject): JsonElement? {
        val qid = config["qid"].asString
        return when (path) {
            "/cornerMarker/config" -> config["badge"]
            "/startup" -> config["startup"].deepCopy().also { startup ->
                startup.asJsonObject["shortcuts"]?.asJsonArray?.forEach {
                    it.asJsonObject.addProperty("icon_url", url + it.asJsonObject["icon_url"].asString)
                }
            }
            "/nav/tabs" -> config["navTabs"]
            "/step" -> config["step"]
            "/uninstall/rates" -> config["uninstallRates"]
            "/device/register" -> json("udi" to "udi-${UUID.randomUUID()}", "qid" to qid)
            "/device/start" -> json()
            "/device/sync" -> json("update" to (body["qid"]?.asString != qid), "qid" to qid)
            "/user/temp" -> json("token" to "token-${UUID.randomUUID()}".also { tokens += it })
            "/user/init" -> if (body["token"]?.asString in tokens) json() else null
            "/events" -> json().also { events += body }
            else -> null
        }
    }
}

fun main() {
    println("backend at " + BackendServer(System.getProperty("backend.port", "8089").toInt()).url)
}
