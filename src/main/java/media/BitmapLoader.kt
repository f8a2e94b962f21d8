/*
 * Downloads an image over HTTP and decodes it into a Bitmap, returning null if anything fails.
 * Callers use the static downloadBitmap; the shared instance holds no state.
 */
package media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log

import java.net.HttpURLConnection
import java.net.URL

class BitmapLoader {

  companion object {
    @JvmStatic val instance = BitmapLoader()
    private val TAG = BitmapLoader::class.java.simpleName

    @JvmStatic
    fun downloadBitmap(url: String): Bitmap? {
      val uri = Uri.parse(url)
      val bitmap: Bitmap?

      try {
        // Rejects empty text and the literal text "null"; the throw is caught below and becomes a
        // null result.
        if (uri.toString().isEmpty() || uri.toString() == "null") {
          throw IllegalArgumentException("Image url is null or empty")
        }

        val url = URL(uri.toString())
        val connection: HttpURLConnection = url.openConnection() as HttpURLConnection
        // Both timeouts are in milliseconds, so each is 30 seconds.
        connection.connectTimeout = 30000
        connection.readTimeout = 30000
        connection.doInput = true
        // use closes the stream even if decoding throws; decodeStream itself yields null for data
        // it cannot decode.
        connection.inputStream.use {
          bitmap = BitmapFactory.decodeStream(it)
        }
      } catch (e: Exception) {
        Log.w(TAG, e.localizedMessage ?: "Error while retrieving bitmap from url")
        return null
      }

      return bitmap
    }
  }
}
