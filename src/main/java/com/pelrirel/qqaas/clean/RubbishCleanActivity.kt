package com.pelrirel.qqaas.clean

import app.settings.SettingsManager

/**
 * Counts the stored rubbish down to 0 MB and stores 0.
 */
class RubbishCleanActivity : CleaningActivity("垃圾清理", 2) {

    override fun counter() = Triple(SettingsManager.getInstance().rubbishSize.toString(), "0", "MB")

    override fun onCleaned() = SettingsManager.getInstance().setRubbishSize(0.0)
}
