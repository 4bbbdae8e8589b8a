package app.diary.core.data

/**
 * One diary. [id] 0 marks one not saved yet; [date] is [year, month, day].
 */
class DiaryBean(
    var id: Int = 0,
    var date: IntArray? = null,
    var title: String? = null,
    var content: String? = null,
    var weather: WeatherBean? = null,
    var feel: FeelBean? = null,
    var icon: IconBean? = null
)

class WeatherBean(val resId: Int, val name: String)

class FeelBean(val resId: Int, val name: String)

class IconBean(val resId: Int)

/**
 * Told "add" after a save and "delete" after a delete.
 */
fun interface DiaryActionListener {
    fun onAction(action: String)
}
