package com.ui.main.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

import app.manager.activity.ActivityStack

/**
 * Every screen's base: inflates [getLayoutId], then runs the init hooks in a fixed order and
 * finally [onCleanNotify], so a screen's own checks in initView come before what it records there.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.getInstance().push(this)
        setContentView(getLayoutId())
        init(savedInstanceState)
        initView(savedInstanceState)
        initViews(savedInstanceState)
        initView()
        initViews()
        initData(savedInstanceState)
        initData()
        refreshView()
        onCleanNotify()
    }

    open fun init(savedInstanceState: Bundle?) {}

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initViews(savedInstanceState: Bundle?) {}

    open fun initView() {}

    open fun initViews() {}

    open fun initData(bundle: Bundle?) {}

    open fun initData() {}

    open fun refreshView() {}

    open fun onCleanNotify() {}

    override fun onDestroy() {
        ActivityStack.getInstance().pop(this)
        super.onDestroy()
    }
}
