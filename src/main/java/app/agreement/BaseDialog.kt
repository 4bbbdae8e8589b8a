/*
 * Makes every subclass supply its own dismiss implementation instead of inheriting Dialog's.
 */
package app.agreement

import android.app.Dialog
import android.content.Context

abstract class BaseDialog protected constructor(context: Context) : Dialog(context) {
    abstract override fun dismiss()
}
