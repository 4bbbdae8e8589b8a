/*
 * Checks whether the activity already holds every permission behind one PermissionDialog type
 * number.
 */
package app.common.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

import app.ext.common.getStoragePermissions

/**
 * Type 1 camera, 2 and 4 storage, 3 location, as PermissionDialog names them.
 */
class PermissionChecker(private val activity: Activity, private val type: Int) {

    /**
     * Computed on each read: 1 is camera, 3 is fine and coarse location, and any other number is
     * storage.
     */
    private val permissions: Array<String>
        get() = when (type) {
            1 -> arrayOf(Manifest.permission.CAMERA)
            3 -> arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            else -> getStoragePermissions()
        }

    /**
     * False if any one is missing, so coarse location alone fails type 3.
     */
    fun hasPermission() = permissions.all {
        ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
    }
}
