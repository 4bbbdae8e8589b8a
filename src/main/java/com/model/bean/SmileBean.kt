package com.model.bean

/** One joke of the joke service's list. */
class SmileBean(val content: String?)
