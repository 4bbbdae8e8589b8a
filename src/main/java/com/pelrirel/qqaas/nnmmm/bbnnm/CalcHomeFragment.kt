/*
 * Hosts the basic and science calculators as child fragments in one container and switches between
 * them with two tabs. initViews pads the top bar, picks up any children restored by tag, then
 * shows the starting tab chosen by the science-mode setting. Each switch is one child transaction
 * that hides every existing child, grays both tabs, then adds the chosen child under its tag on
 * first use or shows it, and marks its tab white and selected. Children are created once and kept,
 * so switching back reuses the same instance and its state.
 */
package com.pelrirel.qqaas.nnmmm.bbnnm

import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import com.pelrirel.qqaas.bhyyg.BaseFragment
import com.gm.clear.daily.R
import app.util.PermissionUtils
import app.ui.helper.StatusBarHelper
import app.settings.SettingsManager

class CalcHomeFragment : BaseFragment() {


    /**
     * Null until its tab is first shown or the child is found by tag, and after that it is only
     * hidden and shown, never replaced.
     */
    private var basicFragment: BasicCalcFragment? = null
    private var scienceFragment: ScienceCalcFragmentZs? = null

    override fun getLayoutId(): Int {

        return R.layout.aaab_calc_title
    }



    override fun initViews() {
        val ll_basic_top = requireView().findViewById<LinearLayout>(R.id.ll_basic_top)
       // Adds top padding to the tab bar on this activity, so the tabs sit below the status bar.
       StatusBarHelper.adjustTopPadding(requireActivity(),ll_basic_top)



        // Children restored with this fragment after a recreation are taken up again, not added twice.
        basicFragment = childFragmentManager.findFragmentByTag("basic") as BasicCalcFragment?
        scienceFragment = childFragmentManager.findFragmentByTag("science") as ScienceCalcFragmentZs?
        selectInitialTab()
        // 点击事件绑定
        requireView().findViewById<TextView>(R.id.tv_basic).setOnClickListener {

            Log.e("home","tv_basic")
            // A tap on the tab that is already selected returns here, so no transaction runs and
            // nothing is re-added.
            if( requireView().findViewById<TextView>(R.id.tv_basic).isSelected()){
                return@setOnClickListener
            }
            Log.e("home","tv_basic111")
            // 回调为空，切换不等待回调，立即进行
            PermissionUtils.runAfterLoadGG(requireActivity()) {
            }
            showBasicFragment()

        }
        requireView().findViewById<TextView>(R.id.tv_science).setOnClickListener {
            Log.e("home","tv_science")
            if( requireView().findViewById<TextView>(R.id.tv_science).isSelected()){
                return@setOnClickListener
            }
            Log.e("home","tv_science111")
            // 回调为空，切换不等待回调，立即进行
            PermissionUtils.runAfterLoadGG(requireActivity()){
            }
            showScienceFragment()

        }

    }

    override fun onFirstShow() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Skips a null child, so on the first switch only the other child is hidden, if it exists.
     */
    private fun hideAllFragments(transaction: FragmentTransaction) {
        basicFragment?.let { transaction.hide(it) }
        scienceFragment?.let { transaction.hide(it) }

    }

    private fun showBasicFragment() {
        // Uses this fragment's own fragment manager, so both children are restored after its view.
        val transaction = childFragmentManager.beginTransaction()
        hideAllFragments(transaction)
        resetTabStyles()
        // The tag "basic" matches the lookup in initViews, which is how a restored child is found
        // instead of a second one being added.
        if (basicFragment == null) {
            basicFragment = BasicCalcFragment()
            transaction.add(R.id.fragment_container, basicFragment!!, "basic")
        } else {
            transaction.show(basicFragment!!)
        }

        // Set after resetTabStyles, so only this tab ends white and selected, which the click
        // guard relies on.
        requireView().findViewById<TextView>(R.id.tv_basic).setTextColor(resources.getColor(R.color.white))
        requireView().findViewById<TextView>(R.id.tv_basic).isSelected = true
        // commit() runs the transaction later on the main thread, not during this call.
        transaction.commit()
    }
    private fun showScienceFragment() {
        val transaction = childFragmentManager.beginTransaction()
        hideAllFragments(transaction)
        resetTabStyles()
        if (scienceFragment == null) {
            scienceFragment = ScienceCalcFragmentZs()
            transaction.add(R.id.fragment_container, scienceFragment!!, "science")
        } else {
            transaction.show(scienceFragment!!)
        }
        requireView().findViewById<TextView>(R.id.tv_science).setTextColor(resources.getColor(R.color.white))
        requireView().findViewById<TextView>(R.id.tv_science).isSelected = true
        transaction.commit()
    }

    private fun selectInitialTab() {

        // For example, with science mode on, only the science child is created here, and the basic
        // child waits until its tab is tapped.
        val isScienceModeOn = SettingsManager.getInstance().isScienceMode

        if (isScienceModeOn) {
            showScienceFragment()
        } else {
            showBasicFragment()
        }
    }
    private fun resetTabStyles() {

        requireView().findViewById<TextView>(R.id.tv_basic).isSelected = false
        requireView().findViewById<TextView>(R.id.tv_science).isSelected = false

        requireView().findViewById<TextView>(R.id.tv_basic).setTextColor(resources.getColor(R.color.gray))
        requireView().findViewById<TextView>(R.id.tv_science).setTextColor(resources.getColor(R.color.gray))

    }

}
