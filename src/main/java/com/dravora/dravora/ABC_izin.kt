/*
 * Wraps permission checks for external-storage writes and the camera around the given Activity,
 * asking through EasyPermissions when a permission is missing. Each check returns true at once
 * when the permission is held; otherwise it starts a request with a rationale message and its own
 * request code and returns false, so callers must act on the later result.
 */
package com.dravora.dravora

import android.Manifest
import android.app.Activity

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class ABC_izin(val context: Activity) : Activity() {

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, context)
    }

    @AfterPermissionGranted(RC_WRITE_EXTERNAL_STORAGE)
    fun Yazma_izni(): Boolean {
        val perms = Manifest.permission.WRITE_EXTERNAL_STORAGE
        return if (EasyPermissions.hasPermissions(context, perms)) {
            true
        } else {
            EasyPermissions.requestPermissions(
                    context, "Dosyayı indirmek için izin vermelisiniz.",
                    RC_WRITE_EXTERNAL_STORAGE, perms)
            false
        }
    }

    @AfterPermissionGranted(RC_CAMERA)
    fun Camera_izni(): Boolean {
        val perms = Manifest.permission.CAMERA
        return if (EasyPermissions.hasPermissions(context, perms)) {
            true
        } else {
            EasyPermissions.requestPermissions(
                    context, "QR Kodu okumak için kamera izni vermelisiniz.",
                    RC_CAMERA, perms)
            false
        }
    }

    companion object {
        /**
         * The two codes keep the storage and camera requests apart when results come back.
         */
        private const val RC_WRITE_EXTERNAL_STORAGE = 112
        private const val RC_CAMERA = 100
    }
}
