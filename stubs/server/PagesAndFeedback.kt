// Stand-in server answers for the agreement pages (GET /web/<key>, bodies from data/pages.json) and
// for feedback (POST /feedback: kept in memory while the server runs, answered with success).
package server

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.io.File

object PagesAndFeedback {

    /** The feedback texts received since the process started, oldest first. */
    val feedback: MutableList<String?> = java.util.Collections.synchronizedList(ArrayList())

    /**
     * The page stored under the key in pages.json as an HTML page, 404 for a key it doesn't hold.
     */
    fun page(ex: HttpExchange) {
        val key = ex.requestURI.path.removePrefix("/web/")
        val pages = StandInServer.gson.fromJson(File(StandInServer.dataDir, "pages.json").readText(), JsonObject::class.java)
        val body = pages.get(key)?.asString
        val html = "text/html; charset=utf-8"
        if (body == null) {
            StandInServer.reply(ex, 404, "<p>no page $key</p>", html)
        } else {
            StandInServer.reply(ex, 200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>$body</body></html>", html)
        }
    }

    /**
     * POST {content}: keeps the content, answers {code: 200, msg}.
     */
    fun receive(ex: HttpExchange) {
        val content = StandInServer.gson.fromJson(StandInServer.body(ex), JsonObject::class.java)?.get("content")?.asString
        feedback.add(content)
        println("feedback received: $content")
        StandInServer.reply(ex, 200, "{\"code\":200,\"msg\":\"感谢您的反馈\"}")
    }
}
