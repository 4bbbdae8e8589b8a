/*
 * Builds the home screen. On view setup it seeds random junk-size and speed-offset values into
 * SettingsManager and binds the battery percentage from BatteryViewModel. It also wires each
 * feature tile to launch its activity with request code 999, mostly through runAfterLoadGG and
 * then runAfterLoadGGDialog. When one of those activities returns, onActivityResult calls
 * updateStats, which redraws the score, junk-size and speed labels from SettingsManager and
 * PreferenceUtil. The lower list is paged: the load-more listener and loadSmileList share the page
 * and smileList fields, fetching 20 items per page and either replacing or appending the adapter's
 * data.
 */
package com.pelrirel.qqaas.clean

import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.settings.SettingsManager
import app.ext.common.checkPermission
import app.ext.common.fetchJisuAccountKey
import app.ext.common.getStoragePermissions
import app.ext.common.runAfterLoadGG
import app.ext.common.runAfterLoadGGDialog
import app.net.api.ApiClient
import app.util.common.BannerHelper
import app.util.common.ClickHelper
import app.util.common.AppToast
import app.util.common.PreferenceUtil
import com.pelrirel.qqaas.bhyyg.BaseFragment
import com.lorvono.ui.warn.WarnActivity
import com.gm.clear.daily.R
import com.mmdms.adapter.SmileAdapter
import com.model.bean.BatteryInfo
import com.model.bean.SmileBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.valrebex.viewmodel.BatteryViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import javax.net.ssl.SSLHandshakeException
import kotlin.random.Random

class HomeFragment : BaseFragment() {
    /**
     * Stays -1 until BatteryViewModel first emits, then holds the latest BatteryInfo percent.
     */
    private var percent = -1
    /**
     * One-based page index, raised before each load-more request and lowered again if that request
     * throws.
     */
    private var page = 1

    override fun initViews() {
        PreferenceUtil.put("isFirst1", true)
        BannerHelper.showBanner(
            requireActivity(),
            requireView().findViewById(R.id.ll_home_top)
        )
        SettingsManager.getInstance()
            .setRubbishSize(String.format(Locale.US, "%.2f", 270 + Random.nextDouble(160.0)).toDouble())
        // Speed offset is a random integer from 35 to 59 inclusive.
        SettingsManager.getInstance().setSpeedOffset(35 + Random.nextInt(25))
        // Because speed_time is reset to 0 here, the next speed-up click is far more than ten
        // minutes past it and is allowed through.
        PreferenceUtil.put("speed_time", 0L)
        // The observer is tied to the fragment's lifecycle, so each BatteryInfo emission rewrites
        // the field and the percent label.
        ViewModelProviders.of(this).get(BatteryViewModel::class.java).percentLive()
            .observe(this, Observer<BatteryInfo> {
                percent = it.percent
                requireView().findViewById<TextView>(R.id.tv_percent).text = "$percent%"
            })

        ClickHelper.bindClick(requireView().findViewById(R.id.iv_lijql), object : ClickHelper.ClickCallback {
            override fun onClick() {
                requireActivity().runAfterLoadGG {
                    requireActivity().runAfterLoadGGDialog {
                        // Every feature launch uses request code 999, so returning from any of
                        // them triggers updateStats in onActivityResult.
                        startActivityForResult<QuickCleanActivity>(999)
                    }
                }
            }
        })

        ClickHelper.bindClick(requireView().findViewById(R.id.iv_main_warn), object : ClickHelper.ClickCallback {
            override fun onClick() {
                requireActivity().runAfterLoadGG {
                    startActivity<WarnActivity>()
                }
            }
        })

        ClickHelper.bindClick(requireView().findViewById(R.id.rl_rubbish), object : ClickHelper.ClickCallback {
            override fun onClick() {
                requireActivity().runAfterLoadGG {
                    requireActivity().runAfterLoadGGDialog {
                        // The size is read when the dialog callback runs, not when the tile is
                        // bound, so it reflects any change made by earlier cleans.
                        val rubbish = SettingsManager.getInstance().rubbishSize
                        if (rubbish <= 0) {
                            AppToast.showToast("暂无垃圾可清理")
                            return@runAfterLoadGGDialog
                        }
                        startActivityForResult<RubbishCleanActivity>(999)
                    }
                }
            }
        })

        ClickHelper.bindClick(requireView().findViewById(R.id.rl_speedup), object : ClickHelper.ClickCallback {
            override fun onClick() {
                requireActivity().runAfterLoadGG {
                    requireActivity().runAfterLoadGGDialog {
                        // Example: if speed_time was written three minutes ago, offset is 180000
                        // ms, which is at most 600000 ms, so the toast shows and nothing is
                        // launched.
                        val offset = System.currentTimeMillis() - PreferenceUtil.getLong("speed_time")
                        if (offset <= 10 * 60 * 1000L) {
                            AppToast.showToast("您的手机状态已经很好了待会再来加速吧")
                            return@runAfterLoadGGDialog
                        }
                        // A zero timestamp keeps the offset chosen in initViews; any recorded
                        // speed-up gets a fresh offset from 35 to 59 before launching.
                        if (PreferenceUtil.getLong("speed_time") > 0) {
                            SettingsManager.getInstance()
                                .setSpeedOffset(35 + Random.nextInt(25))
                        }
                        startActivityForResult<SpeedUpActivity>(999)
                    }
                }
            }
        })

        ClickHelper.bindClick(requireView().findViewById(R.id.rl_dcxf), object : ClickHelper.ClickCallback {
            override fun onClick() {
                requireActivity().runAfterLoadGG {
                    requireActivity().runAfterLoadGGDialog {
                        startActivityForResult<BatteryRepairActivity>(999)
                    }
                }
            }
        })

        ClickHelper.bindClick(requireView().findViewById(R.id.rl_sdql), object : ClickHelper.ClickCallback {
            override fun onClick() {
                // The whole launch chain for deep clean runs inside checkPermission's callback,
                // which is given the storage permissions and request code 4.
                requireActivity().checkPermission(getStoragePermissions(), 4) {
                    requireActivity().runAfterLoadGG {
                        requireActivity().runAfterLoadGGDialog {
                            startActivityForResult<DeepCleanActivity>(999)
                        }
                    }
                }
            }
        })

        // Fills the stat labels once the view exists; the same method runs again after each
        // feature activity returns.
        updateStats()

        this.adapter = SmileAdapter(requireContext())
        // Vertical scrolling is turned off, so the RecyclerView does not scroll by itself; new
        // pages arrive only through the refresh layout's load-more.
        requireView().findViewById<RecyclerView>(R.id.rcv_everyday).layoutManager = object : LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean = false
        }
        requireView().findViewById<RecyclerView>(R.id.rcv_everyday).adapter = adapter

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page number is raised before the request, so loadSmileList asks for the next
                // page.
                page += 1
                loadSmileList()
                requireActivity().runAfterLoadGG {

                }
            }
        })

        // The first load uses the current page value, which is 1 on a new fragment.
        loadSmileList()
    }

    private var adapter: SmileAdapter? = null
    /**
     * Holds every item loaded so far; page 1 replaces the reference and later pages append to it.
     */
    private var smileList: MutableList<SmileBean>? = mutableListOf()
    /**
     * 按当前页码加载列表数据
     */
    private fun loadSmileList() {
        // The request runs only inside fetchJisuAccountKey's callback, which supplies the app key
        // as it; the coroutine uses the Main dispatcher so views can be updated directly.
        fetchJisuAccountKey(this@HomeFragment) {
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val maps: MutableMap<String, Any> = mutableMapOf()
                    maps["appkey"] = it
                    maps["pagenum"] = page
                    maps["pagesize"] = 20
                    maps["sort"] = "addtime"

                    val remote = ApiClient(3).getService().getSmileList(maps)
                    // The refresh or load-more indicator is stopped before msg is checked, so it
                    // also stops when the server reports a failure.
                    if (page == 1) {
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    } else {
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    }

                    // Any msg other than "ok" leaves the list and the load-more switch unchanged,
                    // and page keeps its raised value.
                    if (remote.msg != "ok") {
                        return@launch
                    }

                    // A short page marks the end of the data: for example, 13 items disables
                    // load-more, while exactly 20 keeps it on.
                    if (remote.result.list!!.size < 20) {
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                    } else {
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                    }

                    // Page 1 swaps in the server's list; later pages append to smileList and hand
                    // the whole list back to the adapter.
                    if (page == 1) {
                        smileList = remote.result.list
                        adapter?.setNewInstance(smileList)
                    } else {
                        smileList?.addAll(remote.result.list!!)
                        adapter?.setList(smileList)
                    }
                    adapter?.setOnItemClickListener { adapter, view, position ->

                    }
                } catch (e: Exception) {
                    // The indicator that is stopped matches the kind of request that failed.
                    if (page == 1) {
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    } else {
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                        // The failed page is asked for again on the next load-more.
                        page -= 1
                    }
                    // Only host-lookup, timeout and SSL-handshake errors show the network toast;
                    // any other exception is silent.
                    if (e is UnknownHostException ||
                        e is SocketTimeoutException ||
                        e is SSLHandshakeException
                    ) {
                        AppToast.showNetworkToast("请检查网络是否连接!")
                    }
                }
            }
        }
    }

    override fun onReady() {

    }

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // 从各功能页返回后刷新首页数据
            999 -> {
                updateStats()
            }
        }
    }

    private fun updateStats() {
        // If clear_opt_time is within ten minutes, the stored score is shown again; otherwise a
        // new score from 65 to 79 is drawn and saved. clear_opt_time itself is not written in this
        // class.
        val offset = System.currentTimeMillis() - PreferenceUtil.getLong("clear_opt_time")
        if (offset <= 10 * 60 * 1000L) { // 10分钟
            requireView().findViewById<TextView>(R.id.tv_safe_score).text =
                PreferenceUtil.getInt("clear_opt_score").toString()
        } else {
            val score = (65 + Random.nextInt(15))
            PreferenceUtil.put("clear_opt_score", score)
            requireView().findViewById<TextView>(R.id.tv_safe_score).text = score.toString()
        }

        // The junk-size and speed labels are rebuilt from SettingsManager on every call, so they
        // show values changed by the activity that just returned.
        requireView().findViewById<TextView>(R.id.tv_rubbish_size).text =
            SettingsManager.getInstance().rubbishSize.toString() + "MB"
        requireView().findViewById<TextView>(R.id.tv_speedup).text =
            SettingsManager.getInstance().speedPercent.toString() + "%" + "已占用"
    }
}
