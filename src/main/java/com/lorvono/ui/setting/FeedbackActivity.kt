package com.lorvono.ui.setting

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.gm.clear.daily.R
import com.data.bean.FeedbackBean
import com.ui.main.base.BaseActivity
import com.valrebex.viewmodel.FeedbackViewModel

import app.repository.feedback.FeedbackRepository
import app.util.common.AppToast

/**
 * 意见反馈: sends what the user wrote. Once the server has kept it, its answer is shown and the
 * page closes; when sending fails the form stays as it was typed.
 */
class FeedbackActivity : BaseActivity() {

    private val viewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = FeedbackViewModel(FeedbackRepository()) as T
        }).get(FeedbackViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "意见反馈"
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        viewModel.feedbackLiveData.observe(this) { message ->
            AppToast.showMessage(message)
            finish()
        }
        findViewById<View>(R.id.tv_submit).setOnClickListener {
            viewModel.sendFeedback(FeedbackBean(findViewById<EditText>(R.id.et_content).text.toString()))
        }
    }
}
