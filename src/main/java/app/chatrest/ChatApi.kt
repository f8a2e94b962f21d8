/*
 * Calls the chat service's public REST endpoints and turns each response into an HttpResult whose
 * extra field holds the parsed value. Each call method builds a request from getBaseUrl plus the
 * tenant and config ids in the GarderiaChat singleton's config, then runs it through
 * HttpExecutor.executeSafely. On success the body is parsed, and any parse exception goes to
 * handleFailure, which swaps the success for an HttpError. An HttpError result is tagged
 * GENERIC_ERROR in place, and any other result is returned untouched. No state is kept between
 * calls.
 */
package app.chatrest

import com.garderia.innsochat.GarderiaChat
import com.garderia.innsochat.core.rest.dto.ChatConfigsDTO
import app.http.HttpResult
import app.http.HttpError
import app.http.HttpErrors
import app.http.HttpExecutor
import app.http.HttpMethod
import app.http.HttpRequest
import app.http.HttpSuccess
import app.http.TenantParams
import errors.ChatException
import media.JsonExtractors
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL

class ChatApi {
    private val client = HttpExecutor

    fun checkAvailability(contactId: String): HttpResult {
        val request = HttpRequest(
            HttpMethod.GET,
            URL("${getBaseUrl()}/chat/availability?contactSid=$contactId&skillId=&targetRuleSid=&widgetState=teaser"),
            TenantParams.tenantParams(
                GarderiaChat.getInstance().config.tenantId,
                GarderiaChat.getInstance().config.configId
            )
        )
        val result = client.executeSafely(request)
        if (result is HttpSuccess) {
            try {
                val json = JSONObject(result.content)
                // getBoolean throws if data is missing or not a boolean, for example
                // {"data":"yes"}, and that error goes to handleFailure.
                result.extra = json.getBoolean("data")
            } catch (e: Exception) {
                return handleFailure(result, e)
            }
        } else if (result is HttpError) {
            // Tags the executor's own error object and returns that same instance.
            result.errorType = "GENERIC_ERROR"
        }
        return result
    }

    fun getWidgetParameters(): HttpResult {
        val request = HttpRequest(
            HttpMethod.GET,
            URL("${getBaseUrl()}/chat/configurations/widget/parameters"),
            TenantParams.tenantParams(
                GarderiaChat.getInstance().config.tenantId,
                GarderiaChat.getInstance().config.configId
            )
        )
        val result = client.executeSafely(request)
        if (result is HttpSuccess) {
            try {
                val data = JsonExtractors.parseData(result.content)
                // The parsed DTO object, not raw JSON, is what callers read from extra.
                result.extra = ChatConfigsDTO.fromJson(data)
            } catch (e: Exception) {
                return handleFailure(result, e)
            }
        } else if (result is HttpError) {
            result.errorType = "GENERIC_ERROR"
        }
        return result
    }

    fun createContact(): HttpResult {
        val request = HttpRequest(
            HttpMethod.POST,
            URL("${getBaseUrl()}/chat/contacts"),
            TenantParams.tenantParams(
                GarderiaChat.getInstance().config.tenantId,
                GarderiaChat.getInstance().config.configId
            )
        )
        val result = client.executeSafely(request)
        if (result is HttpSuccess) {
            try {
                val json = JSONObject(result.content)
                // isNull is true both for a missing key and for an explicit JSON null. Either case
                // returns an error with a bare exception and no message, without calling
                // handleFailure.
                if (json.isNull("data")) {
                    return HttpErrors.create(result.url, Exception(), null)
                }
                // On success, extra holds the new contact's id as a String.
                result.extra = json.getString("data")
            } catch (e: Exception) {
                return handleFailure(result, e)
            }
        } else if (result is HttpError) {
            result.errorType = "GENERIC_ERROR"
        }
        return result
    }

    fun isChatOpen(): HttpResult {
        val request = HttpRequest(
            HttpMethod.GET,
            URL("${getBaseUrl()}/chat/isChatOpen"),
            TenantParams.tenantParams(
                GarderiaChat.getInstance().config.tenantId,
                GarderiaChat.getInstance().config.configId
            )
        )
        val result = client.executeSafely(request)
        if (result is HttpSuccess) {
            try {
                val json = JSONObject(result.content)
                result.extra = json.getBoolean("data")
            } catch (e: Exception) {
                return handleFailure(result, e)
            }
        } else if (result is HttpError) {
            result.errorType = "GENERIC_ERROR"
        }
        return result
    }

    // Prefers the first server-side error message when the body carries one.
    fun handleFailure(result: HttpSuccess, e: Exception): HttpError {
        return try {
            val messages: JSONArray? = JsonExtractors.parseMessages(result.content)
            if (messages != null) {
                // An empty array or an entry with no message throws here. The catch below then
                // reports that exception, not the original one.
                val message = messages.getJSONObject(0).getString("message")
                HttpErrors.create(result.url, ChatException(), message)
            } else {
                HttpErrors.create(result.url, e, null)
            }
        } catch (je: Exception) {
            HttpErrors.create(result.url, je, null)
        }
    }

    fun getBaseUrl(): String {
        // Strips every trailing slash so the joined path has exactly one, for example "root//"
        // becomes "root/publicapi".
        val rootUrl = GarderiaChat.getInstance().config.rootUrl.trimEnd('/')
        return "$rootUrl/publicapi"
    }
}
