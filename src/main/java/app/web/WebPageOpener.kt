package app.web

import android.content.Context
import android.content.Intent

import com.gm.clear.daily.R

object WebPageOpener {

    /**
     * Opens the page server's (`api_hosts[0]`) page `web/<key>` in [WebActivity] under [title].
     * [type] 1 marks an agreement page, the one kind of page the app opens.
     */
    fun open(context: Context, key: String, title: String, type: Int) {
        val url = context.resources.getStringArray(R.array.api_hosts)[0] + "web/" + key
        context.startActivity(
            Intent(context, WebActivity::class.java)
                .putExtra(WebActivity.EXTRA_URL, url)
                .putExtra(WebActivity.EXTRA_TITLE, title)
        )
    }
}
