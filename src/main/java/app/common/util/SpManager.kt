/*
 * A single shared instance that reads and writes long values under a key through PreferenceUtil.
 */
package app.common.util

import app.util.common.PreferenceUtil

class SpManager private constructor() {

    fun getLong(key: String) = PreferenceUtil.getLong(key)

    fun putLong(key: String, value: Long) = PreferenceUtil.put(key, value)

    companion object {
        private val instance = SpManager()

        fun getInstance() = instance
    }
}
