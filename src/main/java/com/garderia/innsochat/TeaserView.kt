/*
 * A floating teaser button that stays hidden until the chat configuration and a display rule allow
 * it to be shown. On first attach it inflates its binding, hides itself and calls
 * loadConfiguration, which runs in ChatExecutors.pool, downloads the avatar and hands it to
 * displayTeaser. displayTeaser either shows the teaser at once or runs a further pool task that
 * checks opening hours or agent availability. Every path that shows the teaser posts init to
 * MainThreadHandler.mainHandler, and init applies the avatar and opacity and reveals the view
 * after a delay.
 */
package com.garderia.innsochat

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.MainThread
import com.garderia.innsochat.logic.ResultWrapper
import app.concurrent.ChatExecutors
import app.concurrent.MainThreadHandler
import media.BitmapLoader
import media.ChatPermissionHelper
import media.FunctionRunnable
import ui.binding.TeaserViewBinding

class TeaserView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Assigned only in onAttachedToWindow, and both init and onLayout read it, so reading it
     * before the first attach throws UninitializedPropertyAccessException.
     */
    lateinit var binding: TeaserViewBinding

    companion object {
        private const val TAG = "TeaserView"
    }

    private fun loadConfiguration() {
        // If the result is a Success with null data, or an Error, displayTeaser is never called
        // and the view stays GONE.
        ChatExecutors.pool.submit(FunctionRunnable({
            val chatConfigs = GarderiaChat.getInstance().chatManager.getChatConfigs()
            when (chatConfigs) {
                is ResultWrapper.Success -> {
                    val data = chatConfigs.data
                    if (data != null) {
                        // The download runs inside the same pool task before any display rule is
                        // checked, and a null bitmap is passed on unchanged.
                        val bitmap = BitmapLoader.downloadBitmap(data.teaser.urlAvatar)
                        displayTeaser(bitmap, data.bot.hasBotProvider())
                    }
                }

                is ResultWrapper.Error -> {
                    Log.e(
                        TAG,
                        chatConfigs.throwable.message ?: "Error while retrieving chat configuration"
                    )
                }
            }
        }))
    }

    private fun displayTeaser(avatar: Bitmap?, isBotActivated: Boolean) {
        // A configured bot provider skips teaserDisplayRule entirely, so the teaser is shown
        // whatever the opening hours or agent state are.
        if (isBotActivated) {
            MainThreadHandler.mainHandler
                .post(FunctionRunnable({ init(avatar) }))
            return
        }
        when (GarderiaChat.getInstance().teaserDisplayRule) {
            GarderiaChat.TeaserDisplayRule.FORCE -> {
                MainThreadHandler.mainHandler
                    .post(FunctionRunnable({ init(avatar) }))
            }

            GarderiaChat.TeaserDisplayRule.OPENING_HOURS -> {
                ChatExecutors.pool.submit(FunctionRunnable({
                    when (val openResult = GarderiaChat.getInstance().chatManager.checkChatOpen()) {
                        is ResultWrapper.Success -> {
                            // Because data is compared with == true, a null value counts the same
                            // as false, and the teaser is not shown.
                            if (openResult.data == true) {
                                MainThreadHandler.mainHandler
                                    .post(FunctionRunnable({ init(avatar) }))
                            }
                        }

                        is ResultWrapper.Error -> {
                            Log.e(
                                TAG,
                                openResult.throwable.message ?: "Error while checking if chat is open"
                            )
                        }
                    }
                }))
            }

            GarderiaChat.TeaserDisplayRule.AGENT_AVAILABILITY -> {
                val contactId = GarderiaChat.getInstance().preferencesManager.getContactSid()
                // Without a stored contact id the teaser is never shown under this rule.
                if (contactId == null) {
                    return
                }
                ChatExecutors.pool.submit(FunctionRunnable({
                    val agentAvailable =
                        GarderiaChat.getInstance().chatManager.checkAgentAvailability(contactId)
                    when (agentAvailable) {
                        is ResultWrapper.Success -> {
                            // As with opening hours, a false or null availability leaves the view
                            // hidden, and nothing retries later.
                            if (agentAvailable.data == true) {
                                MainThreadHandler.mainHandler
                                    .post(FunctionRunnable({ init(avatar) }))
                            }
                        }

                        is ResultWrapper.Error -> {
                            Log.e(
                                TAG,
                                agentAvailable.throwable.message
                                    ?: "Error while checking agent availability"
                            )
                        }
                    }
                }))
            }
        }
    }

    @MainThread
    private fun init(avatar: Bitmap?) {
        binding.btTeaser.setImageBitmap(avatar)
        // The delay is counted from the moment init runs on the main thread, so a teaserDelay of
        // 2000 shows the button two seconds after the checks succeed.
        postDelayed(
            { visibility = VISIBLE },
            GarderiaChat.getInstance().teaserDelay
        )
        // Opacity is configured as a percentage
        binding.btTeaser.alpha = GarderiaChat.getInstance().teaserOpacity.toFloat() / 100f
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A view attached again keeps its layout and its loaded state.
        if (this::binding.isInitialized) return
        binding = TeaserViewBinding.inflate(LayoutInflater.from(context), this)
        addView(binding.root)
        // The view is hidden here, and only init's delayed post makes it visible again.
        visibility = GONE
        loadConfiguration()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // A new click listener replaces the old one on each layout pass; a click opens the chat
        // when permission is already held and otherwise requests it.
        binding.btTeaser.setOnClickListener {
            if (ChatPermissionHelper.hasPermission(context)) {
                GarderiaChat.getInstance().startChatActivity()
            } else {
                ChatPermissionHelper.requestPermission(context)
            }
        }
    }
}
