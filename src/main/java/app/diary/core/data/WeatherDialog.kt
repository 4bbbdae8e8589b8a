/*
 * Weather chooser: the tapped choice's icon and name become a WeatherBean for the listener.
 */
package app.diary.core.data

import android.content.Context
import com.gm.clear.daily.R

class WeatherDialog(context: Context) : ChoiceDialog<WeatherDialog.Listener>(
    context, "选择天气", listOf(
        R.drawable.ic_weather_sunshine to "晴天",
        R.drawable.ic_weather_cloudy to "多云",
        R.drawable.ic_weather_rain to "下雨"
    )
) {
    override fun onChosen(index: Int) {
        // Index follows list order, so 0 is 晴天, 1 is 多云 and 2 is 下雨.
        callback?.onWeatherSelected(WeatherBean(choices[index].first, choices[index].second))
    }

    interface Listener {
        fun onWeatherSelected(weatherBean: WeatherBean)
    }
}
