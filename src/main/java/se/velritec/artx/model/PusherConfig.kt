/*
 * Saves and restores Pusher connection settings in the private "pusher" preferences file. read()
 * supplies fallback values for any keys that are missing.
 */
package se.velritec.artx.model

import android.content.Context
import android.net.Uri
import se.velritec.artx.App

data class PusherConfig(
        val apiKey: String,
        val authUrl: Uri,
        val cluster: String?,
        val host: String?,
        val port: Int?
) {
    /**
     * Writes each field under its own key. The inner apply block runs on the editor first, then
     * the final apply() commits the batch asynchronously.
     */
    fun save() {
        App.ctx.getSharedPreferences("pusher", Context.MODE_PRIVATE).edit()
                .putString("api_key", apiKey)
                .putString("auth_url", authUrl.toString())
                .putString("cluster", cluster)
                .putString("host", host)
                .apply {
                    // putInt cannot take null, so a null port removes the key. read() checks
                    // contains(), so an unset port comes back as null rather than 0.
                    if (port != null) {
                        putInt("port", port)
                    } else {
                        remove("port")
                    }
                }
                .apply()
    }

    companion object {
        fun read(): PusherConfig {
            val prefs = App.ctx.getSharedPreferences("pusher", Context.MODE_PRIVATE)
            return PusherConfig(
                    apiKey = prefs.getString("api_key", "YOUR_PUSHER_API_KEY")!!,
                    authUrl = Uri.parse(
                            prefs.getString(
                                    "auth_url",
                                    "https://${App.host}/api/broadcasting/auth"
                            )!!
                    ),
                    cluster = prefs.getString("cluster", "eu")!!,
                    host = prefs.getString("host", null),
                    port = if (prefs.contains("port")) prefs.getInt("port", 0) else null
            )
        }
    }
}
