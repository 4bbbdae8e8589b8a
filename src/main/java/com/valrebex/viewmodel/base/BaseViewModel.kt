/*
 * Gives view models launchUI, which starts a coroutine in viewModelScope, so it runs on the main
 * dispatcher and is cancelled when the ViewModel is cleared.
 */
package com.valrebex.viewmodel.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() ,LifecycleObserver {


    fun launchUI(block: suspend CoroutineScope.() -> Unit): Job {
        return viewModelScope.launch {
            block()
        }
    }



}
