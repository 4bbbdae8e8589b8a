package app.ext.common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.data.bean.ConfigRequest
import common.net.api.ApiServiceBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Asks the config server for the joke service's app key and gives it to [block] on the main thread,
 * unless [owner] is gone by then. When the config can't be read, [block] gets "" and the joke
 * service turns the request down.
 */
fun fetchJisuAccountKey(owner: LifecycleOwner, block: (String) -> Unit) {
    CoroutineScope(Dispatchers.Main).launch {
        val key = try {
            ApiServiceBuilder(2).build()
                .fetchConfig(ConfigRequest().apply { configKey = "jisu_account_key" }).data?.configValue
        } catch (e: Exception) {
            null
        }
        if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            block(key ?: "")
        }
    }
}
