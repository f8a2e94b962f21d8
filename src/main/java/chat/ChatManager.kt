package chat

import android.util.Log

import http.HttpResults
import http.HttpResults.HttpError
import http.HttpResults.HttpSuccess

import com.garderia.innsochat.GarderiaChat
import com.garderia.innsochat.core.rest.dto.ChatConfigsDTO
import com.garderia.innsochat.logic.ResultWrapper
import com.garderia.innsochat.logic.ResultWrapper.Error
import com.garderia.innsochat.logic.ResultWrapper.Success

/**
 * Manager that offers functionality related to the chat.
 */
object ChatManager {

  private const val TAG = "ChatManager"

  /**
   * Check if the chat is open
   */
  fun checkChatOpen(): ResultWrapper {
    Log.i(TAG, "Checking if chat is open")
    // The when has no else branch, so HttpSuccess and HttpError must be the only HttpResults
    // cases.
    return when (val result = GarderiaChat.instance.restManager.checkChatOpen()) {
      is HttpSuccess -> Success(result.extra)
      is HttpError -> Error(result.errorDetail, result.errorType, result.code, result.throwable)
    }
  }

  /**
   * Check agent availability
   */
  fun checkAgentAvailability(contactId: String): ResultWrapper {
    Log.i(TAG, "Checking agent availability")
    return when (val result = GarderiaChat.instance.restManager.checkAgentAvailability(contactId)) {
      is HttpSuccess -> Success(result.extra)
      is HttpError -> Error(result.errorDetail, result.errorType, result.code, result.throwable)
    }
  }

  /**
   * Get chat configurations
   *
   * @return Success(ChatConfigs) or Error(result.errorDetail, result.errorType, result.code,
   * result.throwable)
   */
  fun getChatConfigs(): ResultWrapper {
    Log.i(TAG, "Retrieving chat configurations")
    return when (val result = GarderiaChat.instance.restManager.chatConfigs) {
      is HttpSuccess -> {
        // A null extra gives Success(null); an extra that is not a ChatConfigsDTO throws
        // ClassCastException.
        Success((result.extra as ChatConfigsDTO?)?.toEntity())
      }
      is HttpError -> Error(result.errorDetail, result.errorType, result.code, result.throwable)
    }
  }

  /**
   * Get Contact SID
   *
   * @return contactSid
   */
  val contactSid: ResultWrapper
    get() {
      Log.i(TAG, "Retrieving Contact SID")
      return when (val result: HttpResults = GarderiaChat.instance.restManager.contactSid) {
        is HttpSuccess -> Success(result.extra)
        is HttpError -> Error(result.errorDetail, result.errorType, result.code, result.throwable)
      }
    }
}
