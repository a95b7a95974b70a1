// Stand-in for EasyPermissions (its only served build needs AndroidX): marks the method to run
// once every permission asked for under this request code is granted.
package pub.devrel.easypermissions

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class AfterPermissionGranted(val value: Int)
