/*
 * Plain holder for one history row: fixed id, expression and time, plus a mutable result and a
 * nullable selection flag.
 */
package app.dialog

class HistoryItem(
    itemId: Int = 0,
    expression: String? = null,
    result: String? = null,
    time: Long? = null,
    isSelected: Boolean? = false
) {
    val itemId: Int = itemId
        get() = field

    val expression: String? = expression
        get() = field

    var result: String? = result
        get() = field
        set(value) {
            field = value
        }

    val time: Long? = time
        get() = field

    /**
     * Defaults to false. HistoryBinder flips it through select-all and reads it with a non-null
     * assertion.
     */
    var isSelected: Boolean? = isSelected
        get() = field
        set(value) {
            field = value
        }

    /**
     * Lists every field, and HistoryBinder's log of the history list uses this text.
     */
    override fun toString(): String {
        return "HistoryItem(id=" + itemId + ", expression=" + expression + ", result=" + result + ", time=" + time + ", isSelected=" + isSelected + ")"
    }
}
