/*
 * One shared instance; an activity stays listed until it is popped or finishAll runs.
 */
package app.manager.activity

import android.app.Activity

/**
 * The activities that are open, oldest first.
 */
class ActivityStack private constructor() {

    private val activities = ArrayList<Activity>()

    fun push(activity: Activity) {
        activities.add(activity)
    }

    fun pop(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * Exact class match only, so subclasses miss; the oldest match wins.
     */
    fun getActivity(type: Class<*>): Activity? = activities.firstOrNull { it.javaClass == type }

    fun finishAll() {
        // Loops over a copy so that a pop during finish cannot disturb the loop.
        for (activity in ArrayList(activities)) {
            activity.finish()
        }
        activities.clear()
    }

    companion object {
        private val stack = ActivityStack()

        fun getInstance() = stack
    }
}
