/*
 * Runs the launch sequence. A signed-in user goes straight on; otherwise a service check runs,
 * after which an existing app token leads to loading the user's own profile, or Google sign-in
 * yields an id token that is first exchanged for an app token. A loaded profile sends the user on,
 * and a missing profile sends them to profile creation. showProgress and showSignIn toggle the
 * progress, message, retry and sign-in views as each step finishes.
 */
package se.velritec.artx

import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import se.velritec.artx.databinding.ActivityStartBinding
import se.velritec.artx.model.Community

/** The launcher: checks the service, signs in with Google, and goes on to the app or to profile creation. */
class StartActivity : ThemedActivityNoActionBar() {
    private lateinit var binding: ActivityStartBinding

    /**
     * Registered as a field so it exists before the activity starts, as the result API requires. A
     * failed or cancelled sign-in throws ApiException, which becomes a null token and brings back
     * the sign-in views.
     */
    private val signIn = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val idToken = try {
            GoogleSignIn.getSignedInAccountFromIntent(result.data).getResult(ApiException::class.java)?.idToken
        } catch (e: ApiException) {
            null
        }
        if (idToken != null) tokenLogin(idToken) else showSignIn()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStartBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.retryBtn.setOnClickListener { check() }
        binding.termsBtn.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Community.termsUrl)) }
        binding.signInButton.setOnClickListener {
            val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.google_server_client_id))
                    .requestEmail()
                    .build()
            signIn.launch(GoogleSignIn.getClient(this, options).signInIntent)
        }
        check()
    }

    private fun check() {
        // Already signed in: the service check and sign-in are skipped entirely.
        if (App.isSignedIn()) return goOn()
        showProgress()
        Community.instance.startCheck { response, _ ->
            when {
                // Service check failed: the error text and retry button stay visible until the
                // user retries, which runs check again.
                !response.isSuccess -> {
                    binding.progress.visibility = View.GONE
                    binding.serviceMessage.text = response.errorMessage
                    binding.serviceMessage.visibility = View.VISIBLE
                    binding.retryBtn.visibility = View.VISIBLE
                }
                App.token != null -> loadProfile()
                else -> showSignIn()
            }
        }
    }

    private fun tokenLogin(idToken: String) {
        showProgress()
        Community.instance.tokenLogin(idToken) { token ->
            if (token != null) {
                App.token = token
                loadProfile()
            } else {
                // The message stays visible because showSignIn leaves the service message alone;
                // the next showProgress hides it.
                binding.serviceMessage.setText(R.string.error_sign_in_failed)
                binding.serviceMessage.visibility = View.VISIBLE
                showSignIn()
            }
        }
    }

    private fun loadProfile() {
        // No progress view is shown here because both callers have already called showProgress.
        Community.instance.loadMyProfile { profile, noProfile ->
            when {
                profile != null -> {
                    // Stores the profile and its id in shared app state before moving on.
                    Community.instance.me = profile
                    App.myProfileId = profile.id
                    goOn()
                }
                noProfile -> {
                    startActivity(Intent(this, ProfileCreationActivity::class.java))
                    finish()
                }
                else -> showSignIn()
            }
        }
    }

    private fun goOn() {
        val target: PendingIntent? = intent.getParcelableExtra(NotificationLaunchActivity.TARGET_INTENT_EXTRA)
        // A pending intent passed in the extra is sent instead of opening the main screen; either
        // way this activity finishes so it is not left behind on back.
        if (target != null) target.send() else startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun showProgress() {
        binding.progress.visibility = View.VISIBLE
        binding.signIn.visibility = View.GONE
        binding.serviceMessage.visibility = View.GONE
        binding.retryBtn.visibility = View.GONE
    }

    private fun showSignIn() {
        binding.progress.visibility = View.GONE
        binding.signIn.visibility = View.VISIBLE
    }
}
