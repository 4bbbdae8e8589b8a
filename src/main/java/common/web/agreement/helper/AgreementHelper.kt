/*
 * Opens an agreement page through WebPageOpener, always passing 1 last.
 */
package common.web.agreement.helper

import android.content.Context

import app.web.WebPageOpener

object AgreementHelper {

    fun openAgreement(context: Context, key: String, title: String) = WebPageOpener.open(context, key, title, 1)
}
