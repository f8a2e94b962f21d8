package com.garderia.innsochat.ui.chat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.prefs.ContactPrefs
import com.garderia.innsochat.GarderiaChat
import com.garderia.innsochat.R
import com.garderia.innsochat.TestChat
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/** Keeps every script the page is asked to run, in order (Robolectric's WebView runs none). */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    val scripts = mutableListOf<String>()

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts += script
        super.evaluateJavascript(script, callback)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class, ShadowFileChooserParams::class])
class ChatActivityTest {
    private val rootUrl = "https://chat.example.com"
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var chat: GarderiaChat

    @Before
    fun setUp() {
        // A stored contact sid: these jobs make no request.
        ContactPrefs(app).setContactSid("contact-\"1\"")
        chat = TestChat.init(rootUrl, "tenant-7", "config-9")
    }

    private fun startChat(): ChatActivity = Robolectric.buildActivity(
        ChatActivity::class.java, ChatActivity.IntentFactory.create(app)
    ).setup().get()

    private fun scripts(activity: ChatActivity) =
        Shadow.extract<RecordingWebView>(activity.binding.webView).scripts

    /** What the page's script calls through the ChatJSInterface object the view registers. */
    private fun sendWidgetEvent(activity: ChatActivity, name: String) {
        val bridge = shadowOf(activity.binding.webView).getJavascriptInterface("ChatJSInterface")
        bridge.javaClass.getMethod("sendWidgetEvent", String::class.java).apply { isAccessible = true }.invoke(bridge, name)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun chatScreenShowsLayoutAndLoadsTemplateWithConfig() {
        val activity = startChat()
        assertEquals(activity.getString(R.string.garderia_chat_title), activity.title)
        assertEquals(View.VISIBLE, activity.binding.progressBar.visibility)
        val load = shadowOf(activity.binding.webView).lastLoadDataWithBaseURL
        assertEquals(rootUrl, load.baseUrl)
        assertTrue(load.data.contains("data-tenant-id=\"tenant-7\" data-config-id=\"config-9\""))
        assertTrue(load.data.contains("src=\"$rootUrl/widget/"))
        assertFalse(load.data.contains("\${"))
    }

    @Test
    fun closingIsAnimatedOnlyWhenOpeningIs() {
        val animated = startChat()
        animated.finish()
        assertEquals(-1, shadowOf(animated).pendingTransitionEnterAnimationResourceId)
        chat.isChatOpeningAnimated = false
        val plain = startChat()
        plain.finish()
        assertEquals(0, shadowOf(plain).pendingTransitionEnterAnimationResourceId)
        assertEquals(0, shadowOf(plain).pendingTransitionExitAnimationResourceId)
    }

    @Test
    fun widgetReadySendsCustomDataThenOpensChatbox() {
        chat.attributes.title = "Support"
        chat.attributes.customs["city"] = "Paris"
        val activity = startChat()
        scripts(activity).clear()
        sendWidgetEvent(activity, "garderiaWidgetReady")
        assertEquals(View.GONE, activity.binding.progressBar.visibility)
        assertEquals(
            listOf("sendCustomData('Support', '[{\"name\":\"CITY\",\"value\":\"Paris\"}]')", "openChatbox()"),
            scripts(activity)
        )
    }

    @Test
    fun customDataIsEscapedForTheScript() {
        val activity = startChat()
        activity.binding.webView.sendCustomData("It's\nhere", mapOf("note" to "a\\b"))
        assertEquals(
            "sendCustomData('It\\'s\\nhere', '[{\"name\":\"NOTE\",\"value\":\"a\\\\\\\\b\"}]')",
            scripts(activity).last()
        )
    }

    @Test
    fun widgetClosedOrBackFinishesAndOtherEventsAreIgnored() {
        val activity = startChat()
        scripts(activity).clear()
        sendWidgetEvent(activity, "garderiaWidgetStartChat")
        sendWidgetEvent(activity, "somethingElse")
        assertFalse(activity.isFinishing)
        assertEquals(View.VISIBLE, activity.binding.progressBar.visibility)
        assertTrue(scripts(activity).isEmpty())
        sendWidgetEvent(activity, "garderiaWidgetClosed")
        assertTrue(activity.isFinishing)

        val other = startChat()
        @Suppress("DEPRECATION")
        other.onBackPressed()
        assertTrue(other.isFinishing)
    }

    @Test
    fun fileChooserHandsPickedFileOrNullToThePage() {
        val activity = startChat()
        val webView = activity.binding.webView
        val answers = mutableListOf<Array<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
        }
        val file = Uri.parse("content://files/report.pdf")

        assertTrue(shadowOf(webView).webChromeClient.onShowFileChooser(webView, { answers += it }, params))
        val picked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(123, picked.requestCode)
        assertEquals(Intent.ACTION_GET_CONTENT, picked.intent.action)
        shadowOf(activity).receiveResult(picked.intent, Activity.RESULT_OK, Intent().setData(file))
        assertArrayEquals(arrayOf(file), answers.single())

        shadowOf(webView).webChromeClient.onShowFileChooser(webView, { answers += it }, params)
        val cancelled = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null)
        shadowOf(activity).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null)
        assertEquals(2, answers.size)
        assertNull(answers[1])
    }

    @Test
    fun linksOpenOutsideTheChatUnlessNoAppCan() {
        val activity = startChat()
        val webView = activity.binding.webView
        val link = Uri.parse("https://example.com/help")
        val request = object : WebResourceRequest {
            override fun getUrl() = link
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val client = shadowOf(webView).webViewClient

        assertTrue(client.shouldOverrideUrlLoading(webView, request))
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(link, opened.data)
        assertEquals(rootUrl, shadowOf(webView).lastLoadDataWithBaseURL.baseUrl)

        shadowOf(app).checkActivities(true)
        assertFalse(client.shouldOverrideUrlLoading(webView, request))
    }

    @Test
    fun finishedPageGetsChatInAppAndContactSid() {
        val activity = startChat()
        val webView = activity.binding.webView
        shadowOf(webView).webViewClient.onPageFinished(webView, rootUrl)
        val script = scripts(activity).last()
        assertTrue(script.contains("JSON.parse(garderiaChatStorage)"))
        assertTrue(script.contains("garderiaChatStorage.Widget[\"chatInApp\"] = true;"))
        assertTrue(script.contains("garderiaChatStorage.Widget[\"externalIdentity\"] = \"contact-\\\"1\\\"\";"))

        chat.preferencesManager.setContactSid(null)
        shadowOf(webView).webViewClient.onPageFinished(webView, rootUrl)
        assertFalse(scripts(activity).last().contains("externalIdentity"))
    }
}
