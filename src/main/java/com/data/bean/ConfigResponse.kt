package com.data.bean

/**
 * The config server's answer: [data] holds the stored value for the asked key.
 */
class ConfigResponse(val code: Int, val data: ConfigData?) {

    class ConfigData(val configValue: String?, val status: Int)
}
