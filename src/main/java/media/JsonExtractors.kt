/*
 * Returns the top-level "messages" array or "data" object; org.json throws JSONException on bad
 * text or a missing key.
 */
package media

import org.json.JSONArray
import org.json.JSONObject

object JsonExtractors {

  @JvmStatic
  fun parseMessages(json: String): JSONArray {
    val jsonObj: JSONObject = JSONObject(json)
    return jsonObj.getJSONArray("messages")

  }

  @JvmStatic
  fun parseData(json: String): JSONObject {
    val jsonObj: JSONObject = JSONObject(json)
    return jsonObj.getJSONObject("data")
  }
}
