package com.data.bean.result

/**
 * A repository call's outcome: the answer, or why there is none.
 */
sealed class ResultWrapper<out T> {

    class Success<out T>(val data: T) : ResultWrapper<T>()

    class Error(val exception: Exception) : ResultWrapper<Nothing>()
}
