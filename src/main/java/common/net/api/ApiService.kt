/*
 * Retrofit declarations of two POST endpoints, config and feedback; each sends its bean as the
 * body and suspends until the parsed response arrives.
 */
package common.net.api

import com.data.bean.ConfigRequest
import com.data.bean.ConfigResponse
import com.data.bean.FeedbackBean
import com.data.bean.FeedbackResponse
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The config and feedback server (`api_hosts[2]`).
 */
interface ApiService {

    @POST("config")
    suspend fun fetchConfig(@Body request: ConfigRequest): ConfigResponse

    @POST("feedback")
    suspend fun sendFeedback(@Body bean: FeedbackBean): FeedbackResponse
}
