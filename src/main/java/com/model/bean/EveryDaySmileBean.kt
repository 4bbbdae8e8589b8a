package com.model.bean

/**
 * The joke service's answer: [msg] is "ok" when the list is there.
 */
class EveryDaySmileBean(val msg: String?, val result: SmileResult) {

    class SmileResult(val list: MutableList<SmileBean>?)
}
