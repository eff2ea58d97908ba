// Stand-in for Google's sign-in service (not rebuilt here): it answers the sign-in request that the app's
// GoogleSignInClient starts, the way Google's sign-in activity does, with a signed-in account carrying an ID token.
// The community server stand-in takes each distinct ID token as one account.
package stubs

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

object GoogleSignInStandIn {
    /** Answers the sign-in request that [activity] started last as the account [email] would be signed in. */
    fun signIn(activity: Activity, email: String) {
        val request = shadowOf(activity).nextStartedActivityForResult ?: error("No sign-in request was started")
        if (shadowOf(activity).peekNextStartedActivity()?.filterEquals(request.intent) == true) shadowOf(activity).nextStartedActivity
        val account = GoogleSignInAccount.zaa(JSONObject()
                .put("id", email).put("email", email).put("tokenId", "google-id-token:$email")
                .put("expirationTime", (System.currentTimeMillis() / 1000 + 3600).toString())
                .put("obfuscatedIdentifier", email).put("grantedScopes", JSONArray()).toString())
        val result = Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
    }
}
