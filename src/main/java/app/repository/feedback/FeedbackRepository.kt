/*
 * Turns a feedback upload's outcome into a ResultWrapper the caller can branch on.
 */
package app.repository.feedback

import com.data.bean.FeedbackBean
import com.data.bean.result.ResultWrapper
import common.net.api.ApiServiceBuilder
import java.io.IOException

/**
 * Sends feedback to the feedback server (`api_hosts[2]`).
 */
class FeedbackRepository {

    suspend fun sendFeedback(bean: FeedbackBean): ResultWrapper<String> {
        return try {
            val response = ApiServiceBuilder(2).build().sendFeedback(bean)
            // Only code 200 counts; a null msg gives Success with an empty string.
            if (response.code == 200) {
                ResultWrapper.Success(response.msg.orEmpty())
            } else {
                ResultWrapper.Error(IOException("feedback answered code ${response.code}"))
            }
        } catch (e: Exception) {
            // Any exception, from the network or from parsing, also comes back as Error.
            ResultWrapper.Error(e)
        }
    }
}
