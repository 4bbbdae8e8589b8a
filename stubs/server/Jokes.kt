// Stand-in for the joke service (api_hosts[3]): GET /xiaohua/text pages data/jokes.json by
// pagenum/pagesize in the service's {status, msg, result: {total, pagenum, pagesize, list}} shape;
// an appkey other than config.json's jisu_account_key gets a msg other than ok and no result.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.net.URLDecoder

object Jokes {

    fun answer(ex: HttpExchange) {
        val query = (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val config = StandInServer.gson.fromJson(File(StandInServer.dataDir, "config.json").readText(), JsonObject::class.java)
        if (query["appkey"] != config.getAsJsonObject("jisu_account_key").get("configValue").asString) {
            StandInServer.reply(ex, 200, "{\"status\":101,\"msg\":\"APPKEY为空或不存在\",\"result\":null}")
            return
        }
        val all = StandInServer.gson.fromJson(File(StandInServer.dataDir, "jokes.json").readText(), JsonArray::class.java)
        val num = query["pagenum"]?.toIntOrNull() ?: 1
        val size = query["pagesize"]?.toIntOrNull() ?: 10
        val list = JsonArray()
        all.drop((num - 1) * size).take(size).forEach { list.add(it) }
        val result = JsonObject().apply {
            addProperty("total", all.size())
            addProperty("pagenum", num)
            addProperty("pagesize", size)
            add("list", list)
        }
        val answer = JsonObject().apply {
            addProperty("status", 0)
            addProperty("msg", "ok")
            add("result", result)
        }
        StandInServer.reply(ex, 200, answer.toString())
    }
}
