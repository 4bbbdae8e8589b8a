package app.net.api

import com.model.bean.EveryDaySmileBean
import common.net.api.ApiServiceBuilder
import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * The joke service on the app's server number [host] of `api_hosts`.
 */
class ApiClient(private val host: Int) {

    fun getService(): SmileService = ApiServiceBuilder(host).retrofit.create(SmileService::class.java)

    interface SmileService {

        /** appkey, pagenum, pagesize, sort. */
        @GET("xiaohua/text")
        suspend fun getSmileList(@QueryMap maps: MutableMap<String, Any>): EveryDaySmileBean
    }
}
