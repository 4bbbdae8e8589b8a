package app.ext.common

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

import app.dialog2.PermissionDialog
import app.util.PermissionUtils
import e.r.a.b

fun Activity.runAfterLoadGG(block: () -> Unit) = PermissionUtils.runAfterLoadGG(this, block)

fun Activity.runAfterLoadGGDialog(block: () -> Unit) = PermissionUtils.runAfterLoadGG(this, block)

fun getStoragePermissions() = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

/**
 * Runs [block] at once when [permissions] are granted; otherwise PermissionDialog of [type]
 * explains them first, its confirm asks the system, and [block] runs once they are granted.
 */
fun Activity.checkPermission(permissions: Array<String>, type: Int, block: () -> Unit) {
    if (permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
        block()
        return
    }
    val dialog = PermissionDialog(this, type)
    dialog.listener = object : PermissionDialog.SettingListener {
        override fun onConfirm() {
            b(this@checkPermission).n(*permissions).subscribe { if (it.b) block() }
        }
    }
    dialog.show()
}
