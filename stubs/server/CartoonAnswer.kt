// Stand-in for the cartoon service (an outside image service): changes the posted picture with a
// simple colour filter per style instead of drawing a cartoon face.
package server

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO

object CartoonAnswer {

    /** Each style's filter on one pixel's red, green, blue (0..255). */
    private val filters: Map<String, (Int, Int, Int) -> Triple<Int, Int, Int>> = mapOf(
        "jpcartoon_head" to { r, g, b -> Triple(r + 40, g, b - 40) },
        "jpcartoon" to { r, g, b -> ((r * 30 + g * 59 + b * 11) / 100).let { Triple(it, it, it) } },
        "hkcartoon" to { r, g, b -> Triple(r / 64 * 64 + 32, g / 64 * 64 + 32, b / 64 * 64 + 32) },
        "classic_cartoon" to { r, g, b -> Triple((r * 393 + g * 769 + b * 189) / 1000, (r * 349 + g * 686 + b * 168) / 1000, (r * 272 + g * 534 + b * 131) / 1000) },
        "tccartoon" to { r, g, b -> Triple(r - 40, g, b + 40) }
    )

    /**
     * POST {image (base64), style, ...}: answers {code: 200, data: {image}} with the picture filtered for
     * the style, as PNG in base64; 400 {code: 400, msg} for an unknown style or no picture.
     */
    fun handle(ex: HttpExchange) {
        val request = StandInServer.gson.fromJson(StandInServer.body(ex), JsonObject::class.java)
        val filter = filters[request?.get("style")?.asString]
        val picture = request?.get("image")?.asString
            ?.let { ImageIO.read(ByteArrayInputStream(Base64.getMimeDecoder().decode(it))) }
        if (filter == null || picture == null) {
            return StandInServer.reply(ex, 400, "{\"code\":400,\"msg\":\"unknown style or no picture\"}")
        }
        for (x in 0 until picture.width) for (y in 0 until picture.height) {
            val p = picture.getRGB(x, y)
            val (r, g, b) = filter(p shr 16 and 255, p shr 8 and 255, p and 255)
            picture.setRGB(x, y, (255 shl 24) or (r.coerceIn(0, 255) shl 16) or (g.coerceIn(0, 255) shl 8) or b.coerceIn(0, 255))
        }
        val out = ByteArrayOutputStream()
        ImageIO.write(picture, "png", out)
        val answer = JsonObject()
        answer.add("data", JsonObject().apply { addProperty("image", Base64.getEncoder().encodeToString(out.toByteArray())) })
        answer.addProperty("code", 200)
        StandInServer.reply(ex, 200, answer.toString())
    }
}
