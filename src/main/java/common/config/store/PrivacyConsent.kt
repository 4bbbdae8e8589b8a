package common.config.store

import app.util.common.PreferenceUtil

/**
 * Whether the user has agreed to the privacy policy and user agreement, kept in PreferenceUtil
 * under `privacy_agreed`.
 */
object PrivacyConsent {

    private const val KEY = "privacy_agreed"

    fun setAgreed(agreed: Boolean) = PreferenceUtil.put(KEY, agreed)

    fun isAgreed() = PreferenceUtil.getBoolean(KEY, false)
}
