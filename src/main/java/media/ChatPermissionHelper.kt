package media

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * The chat's only device access is the web page's file chooser, which reads external storage.
 */
object ChatPermissionHelper {
  private const val PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE
  private const val REQUEST_CODE = 124

  @JvmStatic
  fun hasPermission(context: Context): Boolean {
    return ContextCompat.checkSelfPermission(context, PERMISSION) == PackageManager.PERMISSION_GRANTED
  }

  /**
   * Asks through the context's Activity; a context that is no Activity cannot ask.
   */
  @JvmStatic
  fun requestPermission(context: Context) {
    (context as? Activity)?.let { ActivityCompat.requestPermissions(it, arrayOf(PERMISSION), REQUEST_CODE) }
  }
}
