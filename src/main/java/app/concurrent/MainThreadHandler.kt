package app.concurrent

import android.os.Handler
import android.os.Looper

object MainThreadHandler {
    /**
     * Runs posted work on the main looper, where every view change must happen.
     */
    @JvmField
    val mainHandler: Handler = Handler(Looper.getMainLooper())
}
