/*
 * Persists the contact sid in the private GarderiaChat preferences file and returns null until one
 * is stored.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences

class ContactPrefs(context: Context) {
    @JvmField
    val prefs: SharedPreferences =
        context.getSharedPreferences("GarderiaChat", Context.MODE_PRIVATE)

    fun getContactSid(): String? {
        return prefs.getString("key_contact_sid", null)
    }

    fun setContactSid(sid: String?) {
        // apply writes asynchronously, and a null sid removes the key.
        prefs.edit().putString("key_contact_sid", sid).apply()
    }
}
