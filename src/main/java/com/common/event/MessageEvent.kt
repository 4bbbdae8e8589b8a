package com.common.event

/**
 * Posted on EventBus; [message] names what happened ("notifi", "show").
 */
class MessageEvent private constructor(val message: String) {

    companion object {
        fun getInstance(message: String) = MessageEvent(message)
    }
}
