/*
 * A WebView that loads the chat page from a bundled HTML template and links it with native code in
 * both directions. Native code drives the page through evaluateJavascript: sendCustomData,
 * openChatbox, and a storage script injected after every page finish. The page reports back
 * through JsBridge, registered as ChatJSInterface, whose LOAD and CLOSE events become listener
 * calls. A file-chooser request stores its callback and hands the intent to the listener. The host
 * must then complete it through onFileChooserResult or cancelFileChooser. Every navigation is
 * first offered to UrlHandler.
 */
package com.garderia.innsochat.ui.chat

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import chat.EnumLookup
import chat.EventIds
import com.garderia.innsochat.GarderiaChat
import media.UrlHandler
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import text.replace

@SuppressLint("SetJavaScriptEnabled")
class ChatWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    WebView(context, attrs, defStyleAttr) {

    private class NavigationClient(private val chatWebView: ChatWebView, private val context: Context) :
        WebViewClient() {

        /**
         * Returning true stops the WebView from loading a URL that UrlHandler has taken. Any other
         * URL follows the default behaviour.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
            when {
                UrlHandler.handle(context, request.url.toString()) -> true
                else -> super.shouldOverrideUrlLoading(view, request)
            }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // This runs after every page load, so the storage flags are written again each time a
            // page finishes.
            chatWebView.injectStorageScript()
        }

    }

    private class FileChooserClient(private val chatWebView: ChatWebView) : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            // Only one callback is kept, so a new request replaces one still pending. Returning
            // true commits the app to answering the callback. With no listener, the intent is
            // never launched and the callback stays unanswered.
            chatWebView.filePathCallback = filePathCallback
            val intent = fileChooserParams.createIntent()
            chatWebView.listener?.onLaunchIntent(intent)
            return true
        }
    }

    interface ChatWebViewListener {
        fun onChatReady()
        fun onLaunchIntent(intent: Intent)
        fun onChatClosed()
    }

    private class JsBridge(private val chatWebView: ChatWebView) {

        @JavascriptInterface
        fun sendWidgetEvent(event: String) {
            // Any lookup result other than LOAD or CLOSE is ignored. The listener is called on the
            // bridge thread, not the UI thread.
            when (EnumLookup.fromKey(event)) {
                EventIds.LOAD -> chatWebView.listener?.onChatReady()
                EventIds.CLOSE -> chatWebView.listener?.onChatClosed()
            }
        }

    }

    /**
     * Cleared in destroy, so bridge events that arrive later do nothing.
     */
    var listener: ChatWebViewListener? = null
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    init {
        //WebView Settings
        settings.defaultTextEncodingName = "UTF-8"
        settings.javaScriptEnabled = true
        // DOM storage backs window.localStorage, which injectStorageScript reads and writes.
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.allowFileAccess = true
        settings.allowContentAccess = true
        settings.loadsImagesAutomatically = true
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true

        isFocusableInTouchMode = true
        isFocusable = true

        webChromeClient = FileChooserClient(this)
        webViewClient = NavigationClient(this, context)
        // This setting is static and applies to every WebView in the process.
        setWebContentsDebuggingEnabled(false)
        // The name must match the one removed in destroy.
        addJavascriptInterface(JsBridge(this), "ChatJSInterface")
    }

    fun loadTemplate() {
        //Load Template
        var templateText: String
        context.assets.open("chat_template.html").bufferedReader().use {
            templateText = it.readText()
        }
        val template = StringBuilder(templateText)
        // The escaped dollar sign keeps the placeholders literal in Kotlin, so text such as
        // ${tenantId} in the asset is matched and replaced with the config values.
        template.replace("\${tenantId}", GarderiaChat.getInstance().config.tenantId)
        template.replace("\${configId}", GarderiaChat.getInstance().config.configId)
        template.replace("\${rootUrl}", GarderiaChat.getInstance().config.rootUrl)
        // Using rootUrl as the base URL makes relative URLs in the template resolve against it and
        // gives the page that origin.
        loadDataWithBaseURL(
            GarderiaChat.getInstance().config.rootUrl,
            template.toString(),
            "text/html",
            "UTF-8",
            null
        )
    }

    fun cancelFileChooser() {
        // Passing null tells the WebView the chooser was cancelled, and clearing the field makes
        // later calls do nothing.
        filePathCallback?.onReceiveValue(null)
        filePathCallback = null
    }

    fun onFileChooserResult(resultCode: Int, data: Intent?) {
        // parseResult turns the result intent into an array of Uris, which the page receives as
        // the chosen files.
        filePathCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
        filePathCallback = null
    }

    fun sendCustomData(title: String?, customs: Map<String, Any>) {
        val jsonArray = JSONArray()
        for (customAttribute in customs) {
            val attrJsonObject = JSONObject()
            // Names are uppercased with the default locale. For example, {"plan": "gold"} becomes
            // [{"name":"PLAN","value":"gold"}]; keys differing only in case give duplicate names.
            attrJsonObject.put("name", customAttribute.key.uppercase(Locale.getDefault()))
            attrJsonObject.put("value", customAttribute.value)
            jsonArray.put(attrJsonObject)
        }
        val jsonArrayText = jsonArray.toString()

        // Both arguments go inside single-quoted literals after escaping. A null title is
        // formatted as the text null, giving sendCustomData('null', '[...]').
        val script =
            String.format("sendCustomData('%s', '%s')", escapeForJsString(title), escapeForJsString(jsonArrayText))
        evaluateJavascript(script) { value -> onSendCustomDataResult(value) }
    }

    fun openChatbox() {
        val script = "openChatbox()"
        evaluateJavascript(script) { value -> onOpenChatboxResult(value) }
    }

    fun injectStorageScript() {
        val sb = StringBuilder()
        sb.appendLine("var garderiaChatStorage = window.localStorage.getItem('garderia-chat-storage');")
        sb.appendLine("garderiaChatStorage = garderiaChatStorage ? JSON.parse(garderiaChatStorage) : {};")
        sb.appendLine("if (garderiaChatStorage.Widget === undefined) {")
        sb.appendLine("\tgarderiaChatStorage.Widget = {};")
        sb.appendLine("}")
        // Statements are appended without newlines after this one, so each must end with a
        // semicolon to stay valid JavaScript.
        sb.append("garderiaChatStorage.Widget[\"chatInApp\"] = true;")
        // externalIdentity is written only when a contact sid exists; otherwise any stored value
        // is kept. JSONObject.quote makes a double-quoted, escaped literal.
        GarderiaChat.getInstance().preferencesManager.getContactSid()?.let {
            sb.append(
                """
					garderiaChatStorage.Widget["externalIdentity"] = ${JSONObject.quote(it)};
					""".trimIndent()
            )
        }
        sb.append("window.localStorage.setItem('garderia-chat-storage', JSON.stringify(garderiaChatStorage));")

        val script = sb.toString()
        evaluateJavascript(script) { value -> onInjectStorageResult(value) }
    }

    override fun destroy() {
        // The interface and the listener are removed before super.destroy, so no bridge event
        // reaches the activity afterwards.
        removeJavascriptInterface("ChatJSInterface")
        listener = null
        super.destroy()
    }

    /**
     * The result callbacks ignore the script results. The escape helper handles backslashes before
     * quotes so the backslashes it adds are not doubled, for example it's becomes it\'s.
     */
    companion object {

        @Suppress("UNUSED_PARAMETER")
        private fun onOpenChatboxResult(result: String?) {
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onSendCustomDataResult(result: String?) {
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onInjectStorageResult(result: String?) {
        }

        // Escapes a value for use inside a single-quoted JavaScript string literal
        private fun escapeForJsString(value: String?): String? =
            value?.replace("\\", "\\\\")?.replace("'", "\\'")?.replace("\n", "\\n")?.replace("\r", "\\r")
    }

}
