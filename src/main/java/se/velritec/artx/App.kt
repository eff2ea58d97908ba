/*
 * Keeps process-wide state for the app in the companion object: the application context, a
 * per-host preferences file, the Pusher config and the API host. The token and profile id are
 * stored in those preferences. onCreate must run before anything reads these lateinit fields. It
 * also sets up Fuel's shared manager and loads the cached profile.
 */
package se.velritec.artx

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.bumptech.glide.util.Executors
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.Request
import se.velritec.artx.model.Community
import se.velritec.artx.model.PusherConfig

class App : Application() {
	companion object {
		lateinit var ctx: Context

		lateinit var prefs: SharedPreferences

		lateinit var pusherConfig: PusherConfig

		private const val defaultHost = "drawcommunity.example"

		/**
		 * Resolved once, when the companion object is first initialised, so changing the property
		 * later has no effect.
		 */
		val host: String = resolveApiHost()

		// The system property artx.host points the app at another server
		private fun resolveApiHost(): String {
			val configuredHost = System.getProperty("artx.host")
			if (!TextUtils.isEmpty(configuredHost)) {
				return configuredHost!!
			}

			return defaultHost
		}

		/**
		 * Backed by prefs, so reading or writing it before onCreate throws because prefs is still
		 * uninitialised; apply() saves asynchronously.
		 */
		var token: String?
			get() {
				return prefs.getString("access_token", null)
			}
			set(value) {
				prefs.edit().putString("access_token", value).apply()
			}

		var myProfileId: String?
			get() {
				return prefs.getString("my_profile_id", null)
			}
			set(value) {
				prefs.edit().putString("my_profile_id", value).apply()
			}

		/**
		 * Both a stored token and a loaded profile are needed, so a token with no cached profile
		 * counts as signed out.
		 */
		fun isSignedIn() = token != null && Community.instance.me != null

		fun resetUser() {
			token = null
			myProfileId = null
			Community.instance.signOut()
		}
	}

	override fun onCreate() {
		super.onCreate()
		ctx = applicationContext
		// The file is named after the host, e.g. "account-drawcommunity.example", so each server
		// keeps separate credentials.
		prefs = ctx.getSharedPreferences("account-$host", 0)
		pusherConfig = PusherConfig.read()
		val androidId: String? = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

		FuelManager.instance.apply {
			basePath = "https://$host/api"
			callbackExecutor = Executors.mainThreadExecutor()

			// Adds client headers and the auth token to requests sent to the API host
			addRequestInterceptor { next ->
				{ req: Request ->
					if (req.url.host == host) {
						req.appendHeader(
							"Accept" to "application/json",
							"X-ArtX-Build" to 21.toString(),
							"X-ArtX-Platform" to "Android",
							"X-ArtX-Platform-Version" to Build.VERSION.SDK_INT.toString(),
							"X-ArtX-Device-ID" to androidId.orEmpty())
						// The token is read again on each request, so signing in or out applies to
						// the next call without rebuilding the interceptor.
						token?.let {
							req.header("Authorization" to "Bearer $it")
						}
					}
					// Requests to other hosts are forwarded unchanged, without the headers or the
					// token.
					next(req)
				}
			}
		}

		// Runs last because loading the cached profile may depend on prefs being set above.
		Community.instance.me = Community.instance.loadMyCachedProfile()
	}
}
