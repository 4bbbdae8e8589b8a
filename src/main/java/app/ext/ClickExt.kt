/*
 * Registers a plain lambda as a view's click action through ClickHelper.
 */
package app.ext

import android.view.View

import app.util.common.ClickHelper

fun setClickListener(view: View, action: () -> Unit) = ClickHelper.setClickListener(view) { action() }
