package app.chatrest

import app.http.HttpException
import app.http.HttpExecutor
import app.http.HttpMethod
import app.http.HttpRequest
import app.prefs.ContactPrefs
import chat.ChatManager
import com.garderia.innsochat.TestChat
import com.garderia.innsochat.logic.ResultWrapper
import com.sun.net.httpserver.HttpServer
import errors.ChatException
import org.json.JSONException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.ChatServerStub
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URL

/** How ChatApi's replies become ResultWrapper errors, seen through ChatManager, and how bodies are sent. */
@RunWith(RobolectricTestRunner::class)
class ChatApiErrorsTest {
    private val stub = ChatServerStub.start(0)
    private val servers = mutableListOf<HttpServer>()
    @Volatile private var received = ""

    @Before
    fun setUp() {
        ContactPrefs(RuntimeEnvironment.getApplication()).setContactSid("stored-sid")
    }

    @After
    fun tearDown() {
        TestChat.settle()
        stub.stop()
        servers.forEach { it.stop(0) }
    }

    /** A server that answers every request with this status and body. */
    private fun answering(status: Int, body: String): String {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            received = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        servers += server
        return "http://127.0.0.1:${server.address.port}"
    }

    private fun error(result: ResultWrapper<*>) = result as ResultWrapper.Error

    @Test
    fun errorStatusCarriesStatusAndGenericType() {
        TestChat.init(stub.rootUrl(), tenantId = "unknown-tenant")
        val error = error(ChatManager.getChatConfigs())
        assertEquals(403, error.httpStatus)
        assertEquals("GENERIC_ERROR", error.errorCode)
        assertNull(error.errorMessage)
        assertTrue(error.throwable is HttpException)
    }

    @Test
    fun unreachableServerIsGenericError() {
        val root = stub.rootUrl()
        stub.stop()
        TestChat.init(root)
        val error = error(ChatManager.checkChatOpen())
        assertEquals(-1, error.httpStatus)
        assertEquals("GENERIC_ERROR", error.errorCode)
        assertTrue(error.throwable is IOException)
    }

    @Test
    fun bodyThatIsNotJsonIsParsingError() {
        TestChat.init(answering(200, "<html>maintenance</html>"))
        val error = error(ChatManager.getChatConfigs())
        assertEquals("PARSING_ERROR", error.errorCode)
        assertTrue(error.throwable is JSONException)
    }

    @Test
    fun bodyWithoutDataIsError() {
        TestChat.init(answering(200, "{\"status\": \"ok\"}"))
        assertEquals("PARSING_ERROR", error(ChatManager.checkChatOpen()).errorCode)
        assertEquals("PARSING_ERROR", error(ChatManager.getChatConfigs()).errorCode)
        val contact = error(ChatManager.contactSid)
        assertEquals("GENERIC_ERROR", contact.errorCode)
        assertNull(contact.errorMessage)
    }

    @Test
    fun firstServerMessageBecomesErrorDetail() {
        TestChat.init(stub.rootUrl())
        val error = error(ChatManager.checkAgentAvailability("unknown-contact"))
        assertEquals("GENERIC_ERROR", error.errorCode)
        assertEquals("Unknown contact", error.errorMessage)
        assertTrue(error.throwable is ChatException)

        TestChat.init(answering(200, "{\"messages\": [{\"message\": \"Closed today\"}, {\"message\": \"Second\"}]}"))
        assertEquals("Closed today", error(ChatManager.checkChatOpen()).errorMessage)
    }

    @Test
    fun postParametersAreSentAsUtf8Json() {
        val url = URL(answering(200, "{}"))
        HttpExecutor.execute(HttpRequest(HttpMethod.POST, url, HttpRequest.defaultHeaders, mapOf("name" to "Zoë", "age" to 3)))
        val body = JSONObject(received)
        assertEquals("Zoë", body.getString("name"))
        assertEquals(3, body.getInt("age"))
    }
}
