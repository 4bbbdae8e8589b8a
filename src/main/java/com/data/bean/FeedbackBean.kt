package com.data.bean

/**
 * What the user wrote on the feedback page.
 */
class FeedbackBean(val content: String)
