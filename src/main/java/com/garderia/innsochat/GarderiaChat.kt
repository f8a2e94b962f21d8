package com.garderia.innsochat

import android.content.Context
import android.util.Log
import androidx.core.app.ActivityOptionsCompat
import app.chatrest.ChatApi
import app.concurrent.ChatExecutors
import app.concurrent.MainThreadHandler
import app.prefs.ContactPrefs
import chat.ChatConfigsEntity
import chat.ChatManager
import com.garderia.innsochat.logic.ResultWrapper
import com.garderia.innsochat.ui.chat.ChatActivity
import media.FunctionRunnable
import java.util.concurrent.Callable

class GarderiaChat private constructor(
    /** Application Context */
    val context: Context,
    val config: Config
) {
    companion object {
        private const val TAG = "GarderiaChat"

        /** Application Singleton */
        @Volatile
        private var current: GarderiaChat? = null

        /**
         * Get GarderiaChat instance
         * must be instantiated before use
         */
        @JvmStatic
        fun getInstance(): GarderiaChat {
            return current ?: throw IllegalStateException("Must Initialize GarderiaChat before using instance")
        }

        /**
         * Initialize [GarderiaChat] singleton
         * must be executed once
         * @throws IllegalStateException if [init] is called more than once.
         */
        @JvmStatic
        fun init(context: Context, config: Config) {
            // init throws on a second call, so it can run only once per process, and getInstance()
            // throws until it has run.
            if (current != null) {
                error("GarderiaChat was already instantiated")
            }
            // The application context is kept rather than the caller's, so the singleton never
            // holds on to an Activity for the life of the process.
            current = GarderiaChat(context.applicationContext, config)

            // Retrieve contact id if not already done
            getInstance().initContactId()
        }
    }

    /** Instantiated lazily */
    internal val restManager by lazy { ChatApi() }
    internal val chatManager = ChatManager
    /**
     * Kotlin's default lazy is synchronized, so executor threads touching it first still get a
     * single instance.
     */
    internal val preferencesManager by lazy { ContactPrefs(context) }

    val version: String = "1.4"

    var teaserDelay: Long = 0L
    var teaserOpacity: Int = 100
    var isChatOpeningAnimated: Boolean = true
    var teaserDisplayRule: TeaserDisplayRule = TeaserDisplayRule.FORCE

    /** chat title and custom values */
    val attributes: Attributes = Attributes()

    /**
     * Fetches the chat configuration, then opens the chat screen if the bot is active
     * or otherwise applies the teaser display rule
     */
    fun openChat() {
        // Fetch chat configuration
        ChatExecutors.pool.submit(FunctionRunnable {
            when (val result = getInstance().chatManager.getChatConfigs()) {
                is ResultWrapper.Success<*> -> {
                    val chatConfigs = result.data as ChatConfigsEntity?
                    if (chatConfigs != null) {
                        if (chatConfigs.bot.hasBotProvider()) {
                            startChatActivity()
                        } else {
                            checkDisplayRule()
                        }
                    }
                }
                is ResultWrapper.Error -> Log.e(TAG, result.throwable.message ?: "Error while retrieving chat configuration")
            }
        })
    }

    /** Blocks until the chat configuration could be retrieved or not */
    fun checkConfiguration(): Boolean {
        // This blocks the calling thread until the request finishes, so calling it from the main
        // thread stalls the UI. It returns true only on Success, even when the data is null.
        return ChatExecutors.pool.submit(Callable {
            when (getInstance().chatManager.getChatConfigs()) {
                is ResultWrapper.Success<*> -> true
                is ResultWrapper.Error -> false
            }
        }).get()
    }

    private fun checkDisplayRule() {
        when (teaserDisplayRule) {
            // no check: open chat directly
            TeaserDisplayRule.FORCE -> startChatActivity()
            // open only if chat is open
            TeaserDisplayRule.OPENING_HOURS -> {
                ChatExecutors.pool.submit(FunctionRunnable {
                    when (val outcome =
                        getInstance().chatManager.checkChatOpen()) {
                        // Chat is open: open Activity
                        is ResultWrapper.Success<*> -> if (outcome.data == true) startChatActivity()
                        is ResultWrapper.Error -> Log.e(TAG, outcome.throwable.message ?: "Error while checking if chat is open")
                    }
                })
            }
            // check agent availability before opening chatActivity
            TeaserDisplayRule.AGENT_AVAILABILITY -> {
                // With no stored contact id, nothing opens and nothing is logged.
                val contactId = getInstance().preferencesManager.getContactSid() ?: return
                ChatExecutors.pool.submit(FunctionRunnable {
                    when (val outcome =
                        getInstance().chatManager.checkAgentAvailability(contactId)) {
                        // Agent available: open Activity
                        is ResultWrapper.Success<*> -> if (outcome.data == true) startChatActivity()
                        is ResultWrapper.Error -> Log.e(TAG, outcome.throwable.message ?: "Error while checking agent availability")
                    }
                })
            }
        }
    }

    private fun initContactId() {
        // The id is fetched only when none is stored. If the fetch fails, it is only logged and
        // not retried in this process.
        if (getInstance().preferencesManager.getContactSid() == null) {
            ChatExecutors.pool.submit(FunctionRunnable {
                when (val outcome =
                    getInstance().chatManager.contactSid) {
                    // Store retrieved contact id
                    is ResultWrapper.Success<*> -> getInstance().preferencesManager.setContactSid(outcome.data as String?)
                    is ResultWrapper.Error -> Log.e(TAG, outcome.throwable.message ?: "Error while retrieving contact id")
                }
            })
        }
    }

    internal fun startChatActivity() {
        val options = if (getInstance().isChatOpeningAnimated) {
            ActivityOptionsCompat.makeBasic()
        } else {
            // Zero for both animation resources turns off the opening transition.
            ActivityOptionsCompat.makeCustomAnimation(context, 0, 0)
        }
        // Callers may be on network executor threads, so the launch is posted to the main thread.
        MainThreadHandler.mainHandler.post(FunctionRunnable {
            context.startActivity(ChatActivity.IntentFactory.create(context), options.toBundle())
        })
    }

    class Config(var rootUrl: String, var tenantId: String, var configId: String)

    class Attributes(var title: String? = null, var customs: MutableMap<Any, Any> = mutableMapOf())

    enum class TeaserDisplayRule {
        FORCE, OPENING_HOURS, AGENT_AVAILABILITY
    }
}
