/*
 * Shows battery voltage, temperature and charge state from BatteryViewModel, plus an estimated
 * time to full charge or remaining use, and has two entries that open the battery repair and
 * flashlight screens. The batteryInfo observer stores the percent in batteryLevel, and the
 * batteryStatus observer reads it, so a status update that arrives before any info is ignored.
 * Both estimates use a fixed ten minutes per percent, and formatHours and formatMinutes split the
 * result into an hours figure and a minutes figure. Those figures are then built into the time
 * text with SpannableTextBuilder, using alternating 16f and 25f sizes.
 */
package com.pelrirel.qqaas.flashlight

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.valrebex.viewmodel.BatteryViewModel
import com.pelrirel.qqaas.bhyyg.BaseFragment
import com.pelrirel.qqaas.clean.BatteryRepairActivity
import com.util.span.SpannableTextBuilder
import com.gm.clear.daily.R
import core.ad.util.runAfterLoadGG
import core.ad.util.runAfterLoadGGDialog
import app.util.common.ClickHelper
import core.lib.util.DpConverter
import app.util.common.PreferenceUtil
import app.ui.helper.StatusBarHelper
import android.widget.LinearLayout
import android.widget.TextView
import org.jetbrains.anko.support.v4.startActivity
import kotlin.math.abs

class FlashlightFragment : BaseFragment() {


    /**
     * A value of -1 means no batteryInfo has arrived yet.
     */
    private var batteryLevel = -1

    override fun initViews() {

        PreferenceUtil.put("isFirst3", true);

        StatusBarHelper.fitStatusBar(requireActivity(), requireView().findViewById<LinearLayout>(R.id.ll_home_top))

        val model = ViewModelProviders.of(this).get(BatteryViewModel::class.java)


        model.batteryStatus.observe(this, Observer { batteryStatus ->

            if (batteryLevel == -1) {
                // Skips the update until a level is known, so the charge text stays as the layout
                // set it.
                return@Observer
            }

            // Estimates assume ten minutes per percent of battery
            if (batteryStatus.isConnected) {
                // Full is reported only at exactly 100; any other level while connected gets a
                // time-to-full estimate.
                if (batteryLevel == 100) {

                    requireView().findViewById<TextView>(R.id.charge_state).text = "已充满"

                    requireView().findViewById<TextView>(R.id.tv_us_time).text = "已充满"

                } else {

                    requireView().findViewById<TextView>(R.id.charge_state).text = "充电中"


                    val builder = SpannableTextBuilder.from(requireView().findViewById<TextView>(R.id.tv_us_time))
                    builder.append("预计充满需要")

                    builder.setSize(DpConverter.toPx(requireActivity(), 16f))

                    // Example: at 75 percent, (100 - 75) * 10 / 60 gives 4.1667 hours, shown as 4h
                    // and 10m.
                    builder.append(formatHours(((100 - batteryLevel) * 10f) / 60f))
                    builder.setSize(DpConverter.toPx(requireActivity(), 25f))
                    builder.append("h")
                    builder.setSize(DpConverter.toPx(requireActivity(), 16f))

                    builder.append(formatMinutes(((100 - batteryLevel) * 10f) / 60f))
                    builder.setSize(DpConverter.toPx(requireActivity(), 25f))

                    builder.append("m")

                    builder.setSize(DpConverter.toPx(requireActivity(), 16f))

                    builder.create()

                }
            } else {

                requireView().findViewById<TextView>(R.id.charge_state).text = "放电中"

                val builder = SpannableTextBuilder.from(requireView().findViewById<TextView>(R.id.tv_us_time))
                builder.append("预估使用时长")

                builder.setSize(DpConverter.toPx(requireActivity(), 16f))

                // Example: at 45 percent, 45 * 10 / 60 gives 7.5 hours, shown as 7h and 30m.
                builder.append(formatHours((batteryLevel * 10f) / 60f))
                builder.setSize(DpConverter.toPx(requireActivity(), 25f))
                builder.append("h")
                builder.setSize(DpConverter.toPx(requireActivity(), 16f))

                builder.append(formatMinutes((batteryLevel * 10f) / 60f))
                builder.setSize(DpConverter.toPx(requireActivity(), 25f))

                builder.append("m")

                builder.setSize(DpConverter.toPx(requireActivity(), 16f))

                builder.create()


            }
        })

        // This is the only place batteryLevel is set; a new level shows in the estimate only when
        // batteryStatus next emits.
        model.batteryInfo.observe(this, Observer {
            batteryLevel = it.percent

            requireView().findViewById<TextView>(R.id.tv_voltage).text = it.batteryVoltage

            requireView().findViewById<TextView>(R.id.tv_temp).text = it.batteryTem + "°C"
        })


        ClickHelper.bindClick(requireView().findViewById<TextView>(R.id.tv_dcxf), object : ClickHelper.OnClickListener {
            override fun onClick() {

                // The steps are nested: the dialog step runs inside the first callback, and the
                // screen opens only from the inner callback.
                runAfterLoadGG(requireActivity()){
                    runAfterLoadGGDialog(requireActivity()){

                        startActivity<BatteryRepairActivity>()

                    }
                }

            }
        })


        ClickHelper.bindClick(requireView().findViewById<TextView>(R.id.tv_sdt), object : ClickHelper.OnClickListener {
            override fun onClick() {

                runAfterLoadGG(requireActivity()){
                    runAfterLoadGGDialog(requireActivity()){

                        startActivity<FlashlightActivity>()

                    }
                }


            }
        })
    }

    /**
     * Truncates toward zero, so 7.9 gives "7". The abs means a negative input, such as a level
     * above 100 in the charging formula, prints without its sign.
     */
    private fun formatHours(
        byHour: Float
    ) = abs(byHour.toInt()).toString()

    /**
     * Takes the fractional hour times 60 and truncates it, so 4.1667 gives 0.1667 * 60 = 10.0,
     * which prints as "10".
     */
    private fun formatMinutes(
        byHour: Float
    ) = abs(((byHour - byHour.toInt()) * 60).toInt()).toString()

    override fun onPrepare() {

    }


    override fun getLayoutId() = R.layout.app_fragment_battery

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
