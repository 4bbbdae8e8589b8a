/*
 * A shared Consumer for the speed-up timer ticks that ignores each value.
 */
package com.pelrirel.qqaas.clean

import io.reactivex.functions.Consumer

class TickConsumer : Consumer<Long> {
    override fun accept(t: Long) {}
    companion object {
        val instance = TickConsumer()
    }
}
