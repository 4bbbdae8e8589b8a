/*
 * Both functions hand the block unchanged to PermissionUtils.runAfterLoadGG, so they behave alike.
 */
package core.ad.util

import android.app.Activity

import app.util.PermissionUtils

fun runAfterLoadGG(activity: Activity, block: () -> Unit) = PermissionUtils.runAfterLoadGG(activity, block)

fun runAfterLoadGGDialog(activity: Activity, block: () -> Unit) = PermissionUtils.runAfterLoadGG(activity, block)
