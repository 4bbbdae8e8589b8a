/*
 * Sends feedback through FeedbackRepository and publishes the returned string on feedbackLiveData.
 * The repository call runs on Dispatchers.IO inside launchUI, and only a ResultWrapper.Success
 * result sets a value; any other result leaves the LiveData unchanged.
 */
package com.valrebex.viewmodel

import androidx.lifecycle.MutableLiveData
import app.repository.feedback.FeedbackRepository
import com.data.bean.FeedbackBean
import com.data.bean.result.ResultWrapper
import com.valrebex.viewmodel.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class FeedbackViewModel(
    private val feedbackRepository: FeedbackRepository
) : BaseViewModel() {

    val feedbackLiveData = MutableLiveData<String>()

    fun sendFeedback(bean: FeedbackBean): Job {
        return launchUI {
            val result = withContext(Dispatchers.IO) {
                feedbackRepository.sendFeedback(bean)
            }
            if (result is ResultWrapper.Success) {
                // Setting value directly is allowed because the code after withContext resumes on
                // viewModelScope's main dispatcher.
                feedbackLiveData.value = result.data
            }
        }
    }
}
