/*
 * Passes a banner request for the given screen and container straight to AdNetwork.
 */
package app.util.common

import android.app.Activity
import android.view.ViewGroup

import ad.network.AdNetwork

object BannerHelper {

    fun showBanner(activity: Activity, container: ViewGroup) = AdNetwork.showBanner(activity, container)
}
