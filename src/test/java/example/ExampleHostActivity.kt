package example

import android.app.Activity
import android.os.Bundle
import com.garderia.innsochat.GarderiaChat
import com.garderia.innsochat.TeaserView

/** A host app's part: set the library up, show the teaser, open the chat on demand. */
class ExampleHostActivity : Activity() {
    lateinit var teaser: TeaserView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rootUrl = intent.getStringExtra(EXTRA_ROOT_URL) ?: "http://localhost:8080"
        GarderiaChat.init(this, GarderiaChat.Config(rootUrl, "tenant-1", "config-1"))
        GarderiaChat.getInstance().apply {
            teaserDelay = 1500
            teaserOpacity = 80
            teaserDisplayRule = GarderiaChat.TeaserDisplayRule.FORCE
            attributes.title = "Help"
            attributes.customs["plan"] = "premium"
        }
        teaser = TeaserView(this)
        setContentView(teaser)
    }

    fun onHelpClicked() = GarderiaChat.getInstance().openChat()

    companion object {
        const val EXTRA_ROOT_URL = "rootUrl"
    }
}
