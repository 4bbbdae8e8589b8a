package app.image.cartoon.common

import com.google.gson.Gson
import com.google.gson.JsonObject
import common.net.api.ApiServiceBuilder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

/**
 * The cartoon service (`api_hosts[1]`): POST cartoon {type, image (base64), image_url, style, id, extra}
 * answers {code: 200, data: {image}} with the styled picture in base64, or an error status when it
 * refuses (e.g. an unknown style). [ResultCallback] is called on OkHttp's thread.
 */
class CartoonApi {

    fun request(type: Int, image: String, imageUrl: String, style: String, id: Int, extra: String, callback: ResultCallback) {
        val retrofit = ApiServiceBuilder(1).retrofit
        val body = JsonObject()
        body.addProperty("type", type)
        body.addProperty("image", image)
        body.addProperty("image_url", imageUrl)
        body.addProperty("style", style)
        body.addProperty("id", id)
        body.addProperty("extra", extra)
        val request = Request.Builder()
            .url(retrofit.baseUrl().resolve("cartoon")!!)
            .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), body.toString()))
            .build()
        retrofit.callFactory().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = callback.error()

            override fun onResponse(call: Call, response: Response) {
                val text = response.body()!!.string()
                if (!response.isSuccessful) return callback.error()
                val answer = Gson().fromJson(text, JsonObject::class.java)
                callback.onResult(answer.getAsJsonObject("data").get("image").asString)
            }
        })
    }
}
