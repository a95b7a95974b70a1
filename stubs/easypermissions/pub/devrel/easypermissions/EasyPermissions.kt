// Stand-in for EasyPermissions (its only served build needs AndroidX): checks and requests
// runtime permissions through the support library, and on a full grant calls the receivers'
// methods annotated with the request code.
package pub.devrel.easypermissions

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

object EasyPermissions {

    fun hasPermissions(context: Context, vararg perms: String): Boolean =
            perms.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    fun requestPermissions(activity: Activity, rationale: String, requestCode: Int, vararg perms: String) {
        ActivityCompat.requestPermissions(activity, perms, requestCode)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray, vararg receivers: Any) {
        if (grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) return
        for (receiver in receivers) {
            for (method in receiver.javaClass.declaredMethods) {
                if (method.getAnnotation(AfterPermissionGranted::class.java)?.value == requestCode && method.parameterTypes.isEmpty()) {
                    method.isAccessible = true
                    method.invoke(receiver)
                }
            }
        }
    }
}
