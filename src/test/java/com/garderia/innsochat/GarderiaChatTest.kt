package com.garderia.innsochat

import android.content.Intent
import android.util.Log
import app.prefs.ContactPrefs
import com.garderia.innsochat.GarderiaChat.TeaserDisplayRule
import com.garderia.innsochat.ui.chat.ChatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.ChatServerStub

@RunWith(RobolectricTestRunner::class)
class GarderiaChatTest {
    private val servers = mutableListOf<ChatServerStub>()
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        TestChat.settle()
        servers.forEach { it.stop() }
    }

    private fun serve(vararg settings: String) = ChatServerStub.start(0, *settings).also { servers += it }

    private fun initAgainst(stub: ChatServerStub, tenantId: String = "tenant-1"): GarderiaChat =
        TestChat.init(stub.rootUrl(), tenantId).also { TestChat.settle() }

    private fun loggedError(tag: String) = ShadowLog.getLogsForTag(tag).any { it.type == Log.ERROR }

    private fun openChatWith(rule: TeaserDisplayRule, vararg settings: String): Intent? {
        ContactPrefs(app).setContactSid(null)
        val chat = initAgainst(serve(*settings))
        chat.teaserDisplayRule = rule
        chat.openChat()
        TestChat.settle()
        return shadowOf(app).nextStartedActivity
    }

    private fun assertChatStarted(intent: Intent?) {
        assertEquals(ChatActivity::class.java.name, intent?.component?.className)
    }

    @Test
    fun initFetchesAndStoresContactSid() {
        val stub = serve()
        val chat = initAgainst(stub)
        assertEquals(1, stub.contactCount())
        assertNotNull(chat.preferencesManager.getContactSid())
    }

    @Test
    fun initRunsOnceAndKeepsStoredSid() {
        TestChat.reset()
        assertThrows(IllegalStateException::class.java) { GarderiaChat.getInstance() }
        val stub = serve()
        ContactPrefs(app).setContactSid("stored-sid")
        val chat = initAgainst(stub)
        assertEquals(0, stub.contactCount())
        assertEquals("stored-sid", chat.preferencesManager.getContactSid())
        assertThrows(IllegalStateException::class.java) { GarderiaChat.init(app, chat.config) }
    }

    @Test
    fun failedContactFetchIsLogged() {
        val chat = initAgainst(serve(), tenantId = "unknown-tenant")
        assertNull(chat.preferencesManager.getContactSid())
        assertTrue(loggedError("GarderiaChat"))
    }

    @Test
    fun openChatStartsChatForBotProvider() {
        assertChatStarted(openChatWith(TeaserDisplayRule.AGENT_AVAILABILITY, "botProvider=acme-bot", "agentOnline=false"))
    }

    @Test
    fun openChatFollowsTeaserDisplayRule() {
        assertChatStarted(openChatWith(TeaserDisplayRule.FORCE, *TestChat.hours(openNow = false)))
        assertChatStarted(openChatWith(TeaserDisplayRule.OPENING_HOURS, *TestChat.hours(openNow = true)))
        assertNull(openChatWith(TeaserDisplayRule.OPENING_HOURS, *TestChat.hours(openNow = false)))
        assertChatStarted(openChatWith(TeaserDisplayRule.AGENT_AVAILABILITY, "agentOnline=true"))
        assertNull(openChatWith(TeaserDisplayRule.AGENT_AVAILABILITY, "agentOnline=false"))
    }

    @Test
    fun openChatLogsErrorsAndStartsNothing() {
        val chat = initAgainst(serve())
        chat.config.tenantId = "unknown-tenant"
        chat.openChat()
        TestChat.settle()
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(loggedError("GarderiaChat"))

        ShadowLog.clear()
        chat.config.tenantId = "tenant-1"
        chat.preferencesManager.setContactSid("unknown-contact")
        chat.teaserDisplayRule = TeaserDisplayRule.AGENT_AVAILABILITY
        chat.openChat()
        TestChat.settle()
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(loggedError("GarderiaChat"))
    }

    @Test
    fun checkConfigurationTellsWhetherParametersCanBeHad() {
        val stub = serve()
        val chat = initAgainst(stub)
        assertTrue(chat.checkConfiguration())
        chat.config.tenantId = "unknown-tenant"
        assertFalse(chat.checkConfiguration())
        chat.config.tenantId = "tenant-1"
        stub.stop()
        assertFalse(chat.checkConfiguration())
    }
}
