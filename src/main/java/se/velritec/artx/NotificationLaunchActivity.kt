/*
 * Unwraps a PendingIntent passed under TARGET_INTENT_EXTRA. It fires the intent when the user is
 * signed in, and otherwise hands it to StartActivity under the same key. A missing extra or a
 * cancelled intent shows a generic error toast. The activity sets no layout and finishes in
 * onCreate on every path.
 */
package se.velritec.artx

import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

/**
 * An activity that launches when notification is tapped and starts the
 * target intent.
 */
class NotificationLaunchActivity : AppCompatActivity() {
  companion object {
    const val TARGET_INTENT_EXTRA = "target_intent"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val targetIntent: PendingIntent? = intent.getParcelableExtra(
      TARGET_INTENT_EXTRA
    )
    if (targetIntent == null) {
      Toast.makeText(this, R.string.error_generic, Toast.LENGTH_LONG)
        .show()
      finish()
      return
    }
    if (App.isSignedIn()) {
      try {
        targetIntent.send()
      } catch (e: PendingIntent.CanceledException) {
        Toast.makeText(this, R.string.error_generic, Toast.LENGTH_LONG).show()
      }
    } else {
      Intent(this, StartActivity::class.java)
        .putExtra(TARGET_INTENT_EXTRA, targetIntent)
        .also(::startActivity)
    }
    finish()
  }
}
