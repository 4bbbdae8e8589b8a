package com.data.bean

/**
 * The feedback server's answer: code 200 when it kept the feedback, [msg] to tell the user.
 */
class FeedbackResponse(val code: Int, val msg: String?)
