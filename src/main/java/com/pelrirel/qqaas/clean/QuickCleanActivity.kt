package com.pelrirel.qqaas.clean

import app.util.common.PreferenceUtil

/**
 * 立即清理: records the clean time and a score of 100, which home shows for the next 10 minutes.
 */
class QuickCleanActivity : CleaningActivity("一键清理", 1) {

    override fun counter() = Triple("0", "100", "%")

    override fun onCleaned() {
        PreferenceUtil.put("clear_opt_time", System.currentTimeMillis())
        PreferenceUtil.put("clear_opt_score", 100)
    }
}
