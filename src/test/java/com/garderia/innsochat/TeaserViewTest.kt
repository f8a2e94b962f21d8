package com.garderia.innsochat

import android.Manifest
import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import com.garderia.innsochat.GarderiaChat.TeaserDisplayRule
import com.garderia.innsochat.ui.chat.ChatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.ChatServerStub
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TeaserViewTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var stub: ChatServerStub
    private lateinit var host: Activity

    @After
    fun tearDown() {
        TestChat.settle()
        stub.stop()
    }

    /** A host activity showing a TeaserView, with the library set up against the stand-in. */
    private fun showTeaser(rule: TeaserDisplayRule, vararg settings: String): TeaserView {
        stub = ChatServerStub.start(0, *settings)
        val chat = TestChat.init(stub.rootUrl())
        chat.teaserDelay = 800
        chat.teaserOpacity = 40
        chat.teaserDisplayRule = rule
        TestChat.settle()
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val teaser = TeaserView(host)
        host.setContentView(teaser)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, teaser.visibility)
        TestChat.settle()
        return teaser
    }

    private fun waitDelay() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))

    @Test
    fun teaserShowsAvatarAfterDelayAtOpacity() {
        val teaser = showTeaser(TeaserDisplayRule.FORCE)
        assertEquals(View.GONE, teaser.visibility)
        waitDelay()
        assertEquals(View.VISIBLE, teaser.visibility)
        assertEquals(0.4f, teaser.binding.btTeaser.alpha, 0.001f)
        assertEquals(48, (teaser.binding.btTeaser.drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun teaserFollowsDisplayRule() {
        val closed = showTeaser(TeaserDisplayRule.OPENING_HOURS, *TestChat.hours(openNow = false))
        waitDelay()
        assertEquals(View.GONE, closed.visibility)
        stub.stop()
        val bot = showTeaser(TeaserDisplayRule.AGENT_AVAILABILITY, "agentOnline=false", "botProvider=acme-bot")
        waitDelay()
        assertEquals(View.VISIBLE, bot.visibility)
    }

    @Test
    fun tapStartsChatWithPermissionElseRequestsIt() {
        val teaser = showTeaser(TeaserDisplayRule.FORCE)
        waitDelay()
        teaser.binding.btTeaser.performClick()
        TestChat.settle()
        assertNotEquals(ChatActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        val request = shadowOf(host).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), request.requestedPermissions.toList())

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        teaser.binding.btTeaser.performClick()
        TestChat.settle()
        assertEquals(ChatActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
