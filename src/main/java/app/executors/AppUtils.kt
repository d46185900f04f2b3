package app.executors

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

/**
 * Built in part: the app's package facts that the SDK's AppInfo reads. This merged class's other
 * members wait in src/pending/java/app/executors/AppUtils.kt.
 */
abstract class AppUtils {
    companion object {
        @JvmStatic fun getTargetSdkVersion(activity: Context): Int {
                return try {
                    val info: PackageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
                    // A missing application info gives -1, the same as an unknown package.
                    info.applicationInfo?.targetSdkVersion ?: -1
                } catch (e: PackageManager.NameNotFoundException) {
                    activity.packageName
                    -1
                } catch (e: NullPointerException) {
                    -1
                }
            }
        @JvmStatic fun getAppVersionCode(context: Context): Long {
            try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                val version: Long
                // longVersionCode exists from API 28; earlier releases only have the int
                // versionCode.
                if (Build.VERSION.SDK_INT >= 28) {
                    version = packageInfo.longVersionCode
                } else {
                    version = packageInfo.versionCode.toLong()
                }
                return version
            } catch (_: PackageManager.NameNotFoundException) { } catch (_: NullPointerException) { }
            return -1
        }
    }
}
