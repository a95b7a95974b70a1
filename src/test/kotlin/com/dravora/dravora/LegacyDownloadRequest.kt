package com.dravora.dravora

import android.app.DownloadManager
import android.os.Environment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDownloadManager

/**
 * The host's download request as a device gives it to an app that targets API 28 (legacy
 * storage): any folder under a public directory, where Robolectric accepts only the standard ones.
 */
@Implements(DownloadManager.Request::class)
class LegacyDownloadRequest : ShadowDownloadManager.ShadowRequest() {
    @RealObject
    private lateinit var request: DownloadManager.Request

    @Implementation
    override fun setDestinationInExternalPublicDir(dirType: String, subPath: String): DownloadManager.Request {
        val folder = Environment.getExternalStoragePublicDirectory(dirType)
        folder.mkdirs()
        setDestinationFromBase(folder, subPath)
        return request
    }
}
