/*
 * Three nullable fields, set one by one: source, channel and config key.
 */
package com.data.bean

class ConfigRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
