package example

import android.content.Intent
import android.os.Looper
import android.view.View
import com.garderia.innsochat.GarderiaChat
import com.garderia.innsochat.TestChat
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.ChatServerStub
import java.time.Duration

/**
 * Runs the example host under Robolectric against the chat server stand-in and prints what each
 * step gave: mvn -B -ntp test -Dtest=ExampleHost (not part of the test run).
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun run() {
        val stub = ChatServerStub.start(0)
        println("stand-in at ${stub.rootUrl()}")
        val start = Intent(RuntimeEnvironment.getApplication(), ExampleHostActivity::class.java)
            .putExtra(ExampleHostActivity.EXTRA_ROOT_URL, stub.rootUrl())
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java, start).setup().get()
        TestChat.settle()
        println("1. stored contact sid: ${GarderiaChat.getInstance().preferencesManager.getContactSid()}")

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GarderiaChat.getInstance().teaserDelay))
        println("2. teaser shown: ${host.teaser.visibility == View.VISIBLE}, alpha ${host.teaser.binding.btTeaser.alpha}")

        host.onHelpClicked()
        TestChat.settle()
        println("3. chat screen started: ${shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className}")
        stub.stop()
    }
}
