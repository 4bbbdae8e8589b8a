package com.data.bean

/**
 * The config value stored under `version_message_info`: the newest version and how to get it.
 */
class UpdateInfo {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: Boolean? = null
}
