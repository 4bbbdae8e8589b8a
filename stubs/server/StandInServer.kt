// Stand-in for the app's outside servers (agreement pages, config and feedback, jokes, cartoon): one
// small JDK HttpServer on this machine, which the `api_hosts` setting points at. Started by the
// README's command and by the tests, in-process.
package server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.BindException
import java.net.InetSocketAddress

object StandInServer {

    const val PORT = 18080

    /** Where the answers' data files lie; `-Dstandin.data=` moves it. */
    val dataDir = File(System.getProperty("standin.data", "stubs/server/data"))

    val gson = Gson()

    private var server: HttpServer? = null

    /** Every path this server answers. */
    private fun handlers(): Map<String, HttpHandler> = mapOf(
        "/config" to HttpHandler { ex -> configAnswer(ex) },
        "/web/" to HttpHandler { ex -> PagesAndFeedback.page(ex) },
        "/feedback" to HttpHandler { ex -> PagesAndFeedback.receive(ex) },
        "/xiaohua/text" to HttpHandler { ex -> Jokes.answer(ex) },
        "/cartoon" to HttpHandler { ex -> CartoonAnswer.handle(ex) }
    )

    /**
     * Starts once per process; waits while another process still holds the port.
     */
    @Synchronized
    fun start(port: Int = PORT): HttpServer {
        server?.let { return it }
        var tries = 0
        while (true) {
            try {
                val created = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
                handlers().forEach { (path, handler) -> created.createContext(path, handler) }
                created.start()
                server = created
                return created
            } catch (e: BindException) {
                if (++tries > 240) throw e
                Thread.sleep(500)
            }
        }
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    fun body(ex: HttpExchange): String = ex.requestBody.readBytes().toString(Charsets.UTF_8)

    fun reply(ex: HttpExchange, code: Int, text: String, type: String = "application/json; charset=utf-8") {
        val bytes = text.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /**
     * POST {configKey, ...}: answers {code: 200, data: {configValue, status}} with the value stored for
     * that key in config.json, {code: 404} for a key it doesn't hold.
     */
    private fun configAnswer(ex: HttpExchange) {
        val key = gson.fromJson(body(ex), JsonObject::class.java)?.get("configKey")?.asString
        val stored = gson.fromJson(File(dataDir, "config.json").readText(), JsonObject::class.java)
        val entry = key?.let { stored.getAsJsonObject(it) }
        reply(ex, 200, if (entry == null) "{\"code\":404,\"data\":null}" else "{\"code\":200,\"data\":$entry}")
    }

    @JvmStatic
    fun main(args: Array<String>) {
        start(args.firstOrNull()?.toInt() ?: PORT)
        println("stand-in server on http://127.0.0.1:${args.firstOrNull() ?: PORT}/ (data: ${dataDir.absolutePath})")
    }
}
