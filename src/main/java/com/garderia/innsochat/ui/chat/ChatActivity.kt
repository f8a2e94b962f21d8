/*
 * Hosts the chat web view full screen: onCreate inflates the binding, attaches a listener to the
 * web view and loads the chat template. When the page reports it is ready, the listener hides the
 * progress bar on the main thread, sends the title and custom attributes, then opens the chatbox.
 * File-chooser intents from the page are started with request code 123, and their results are
 * passed back to the web view. A chat-closed event or a back press finishes the activity, which
 * skips the exit animation unless isChatOpeningAnimated is set.
 */
package com.garderia.innsochat.ui.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.concurrent.MainThreadHandler
import com.garderia.innsochat.GarderiaChat
import com.garderia.innsochat.R
import media.FunctionRunnable
import ui.binding.ChatActivityBinding

class ChatActivity : AppCompatActivity() {

    lateinit var binding: ChatActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding = ChatActivityBinding.inflate(layoutInflater)
        this.setContentView(binding.root)
        this.setTitle(getString(R.string.garderia_chat_title))
        // The listener must be set before loadTemplate; the web view calls it through a null-safe
        // call, so a LOAD event that arrives earlier would be dropped.
        binding.webView.listener = ChatActivityListener(this)
        binding.webView.loadTemplate()
    }

    override fun onDestroy() {
        // Releases the page, its bridge and the listener that holds this activity.
        binding.webView.destroy()
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        // Calling overridePendingTransition(0, 0) right after finish removes the exit animation.
        if (!GarderiaChat.getInstance().isChatOpeningAnimated)
            overridePendingTransition(0, 0)
    }

    class ChatActivityListener(private val activity: ChatActivity) :
        ChatWebView.ChatWebViewListener {
        override fun onChatReady() {
            // Bridge events arrive on the WebView's JavaScript thread, and views and
            // evaluateJavascript must be used on the UI thread, so the work is posted to the main
            // handler.
            MainThreadHandler.mainHandler.post(FunctionRunnable {
                activity.binding.progressBar.visibility = View.GONE
                // Keys are turned into Strings to fit sendCustomData's Map<String, Any>. Custom
                // data is queued before openChatbox, so the page receives it first.
                activity.binding.webView.sendCustomData(
                    GarderiaChat.getInstance().attributes.title,
                    GarderiaChat.getInstance().attributes.customs.mapKeys { it.key.toString() }
                )
                activity.binding.webView.openChatbox()
            })
        }

        override fun onLaunchIntent(intent: Intent) {
            // The request code 123 must match the check in onActivityResult, or a picked file is
            // never delivered.
            activity.startActivityForResult(intent, 123)
        }

        override fun onChatClosed() {
            activity.finish()
        }

    }

    /**
     * With RESULT_OK, only request 123 reaches the web view and any other request is just logged.
     * RESULT_CANCELED cancels the chooser whatever the request code. Any other result code goes to
     * super and leaves the chooser callback pending.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (requestCode == 123) {
                    binding.webView.onFileChooserResult(resultCode, data)
                } else {
                    Log.e("ChatActivity", "Couldn't retrieve file")
                }
            }

            Activity.RESULT_CANCELED -> {
                binding.webView.cancelFileChooser()
            }

            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        finish()
    }

    object IntentFactory {
        @JvmStatic
        fun create(context: Context): Intent {
            val intent = Intent(context, ChatActivity::class.java)
            // NEW_TASK lets a non-activity Context start this activity, and SINGLE_TOP reuses an
            // instance already on top instead of stacking a second one.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            return intent
        }
    }


}
