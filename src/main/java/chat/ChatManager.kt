package chat

import android.util.Log

import app.http.HttpResult
import app.http.HttpError
import app.http.HttpSuccess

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
  fun checkChatOpen(): ResultWrapper<Any?> {
    Log.i(TAG, "Checking if chat is open")
    // The when has no else branch, so HttpSuccess and HttpError must be the only HttpResult
    // cases.
    return when (val result = GarderiaChat.getInstance().restManager.isChatOpen()) {
      is HttpSuccess -> Success(result.extra)
      is HttpError -> Error(result.code, result.errorType, result.errorDetail, result.throwable)
    }
  }

  /**
   * Check agent availability
   */
  fun checkAgentAvailability(contactId: String): ResultWrapper<Any?> {
    Log.i(TAG, "Checking agent availability")
    return when (val result = GarderiaChat.getInstance().restManager.checkAvailability(contactId)) {
      is HttpSuccess -> Success(result.extra)
      is HttpError -> Error(result.code, result.errorType, result.errorDetail, result.throwable)
    }
  }

  /**
   * Get chat configurations
   *
   * @return Success(ChatConfigs) or Error(result.code, result.errorType, result.errorDetail,
   * result.throwable)
   */
  fun getChatConfigs(): ResultWrapper<ChatConfigsEntity?> {
    Log.i(TAG, "Retrieving chat configurations")
    return when (val result = GarderiaChat.getInstance().restManager.getWidgetParameters()) {
      is HttpSuccess -> {
        // A null extra gives Success(null); an extra that is not a ChatConfigsDTO throws
        // ClassCastException.
        Success((result.extra as ChatConfigsDTO?)?.toEntity())
      }
      is HttpError -> Error(result.code, result.errorType, result.errorDetail, result.throwable)
    }
  }

  /**
   * Get Contact SID
   *
   * @return contactSid
   */
  val contactSid: ResultWrapper<Any?>
    get() {
      Log.i(TAG, "Retrieving Contact SID")
      return when (val result: HttpResult = GarderiaChat.getInstance().restManager.createContact()) {
        is HttpSuccess -> Success(result.extra)
        is HttpError -> Error(result.code, result.errorType, result.errorDetail, result.throwable)
      }
    }
}
