package app.agreement

import android.app.Dialog

/**
 * Each subclass must implement dismiss itself.
 */
abstract class BaseDialog protected constructor() : Dialog(null) {
    abstract override fun dismiss()
}
