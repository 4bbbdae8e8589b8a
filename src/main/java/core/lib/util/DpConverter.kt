/*
 * Converts dp to pixels and rounds: 10 dp at density 2.75 gives 28.
 */
package core.lib.util

import android.content.Context

object DpConverter {

    fun toPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
