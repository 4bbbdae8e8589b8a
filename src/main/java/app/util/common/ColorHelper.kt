package app.util.common

import android.content.Context
import androidx.core.content.ContextCompat
import com.gm.clear.daily.R

object ColorHelper {

    /**
     * The colour of a chosen weather or feeling on the diary page.
     */
    fun getColor(context: Context): Int = ContextCompat.getColor(context, R.color.main_green)
}
