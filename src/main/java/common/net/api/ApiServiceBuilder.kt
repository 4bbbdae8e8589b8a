/*
 * Creates ApiService on one entry of the api_hosts string array, with Gson for request and
 * response bodies. The retrofit getter builds a new Retrofit on every read, and an index outside
 * the array throws.
 */
package common.net.api

import com.appcore.application.ClearApplication
import com.gm.clear.daily.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit on the app's server number [host] of the `api_hosts` setting.
 */
class ApiServiceBuilder(private val host: Int) {

    val retrofit: Retrofit
        get() = Retrofit.Builder()
            .baseUrl(ClearApplication.contextDelegate.resources.getStringArray(R.array.api_hosts)[host])
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    fun build(): ApiService = retrofit.create(ApiService::class.java)
}
