/*
 * Provides a form that creates a profile from a username and a name. The create button stays
 * disabled and faded until both fields hold non-blank text, and this is rechecked after every
 * edit. Pressing it hides the keyboard, shows a progress overlay and calls
 * Community.createProfile. On success it stores the new id, loads the profile into
 * Community.instance.me, opens MainActivity and finishes with RESULT_OK. On failure it shows the
 * returned error message.
 */
package se.velritec.artx

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import se.velritec.artx.model.Community

class ProfileCreationActivity : ThemedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_creator)
        findViewById<Button>(R.id.create_btn).setOnClickListener {
            createProfile()
        }
        // Sets the initial state before the watchers are attached, so an empty form starts
        // disabled at 0.3 alpha.
        updateCreateBtn()
        findViewById<EditText>(R.id.username).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                updateCreateBtn()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        findViewById<EditText>(R.id.name).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                updateCreateBtn()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
    }

    private fun updateCreateBtn() {
        // isNotBlank means input of only spaces keeps the button disabled.
        findViewById<Button>(R.id.create_btn).isEnabled =
            (findViewById<EditText>(R.id.username).text.isNotBlank() && findViewById<EditText>(
                R.id.name
            ).text.isNotBlank())
        findViewById<Button>(R.id.create_btn).alpha =
            if (findViewById<Button>(R.id.create_btn).isEnabled) 1.0f else 0.3f
    }


    private fun createProfile() {
        currentFocus?.let { focus ->
            (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(focus.windowToken, 0)
        }
        // An empty username returns here after the keyboard is hidden, before the overlay appears.
        if (findViewById<EditText>(R.id.username).text.isEmpty()) return
        findViewById<FrameLayout>(R.id.progress_view).visibility = View.VISIBLE
        findViewById<TextView>(R.id.error_message).visibility = View.GONE
        Community.instance.createProfile(findViewById<EditText>(R.id.username).text.toString(), findViewById<EditText>(R.id.name).text.toString() ) { error, userId ->
            findViewById<FrameLayout>(R.id.progress_view).visibility = View.GONE
            // Success requires both a success status and a non-null id. Anything else shows the
            // error text.
            if (error.isSuccess && userId != null) {
                App.myProfileId = userId
                // Navigation waits for this load. The callback's second argument is ignored, and
                // the profile is assigned as given.
                Community.instance.loadMyProfile { profile, _ ->
                    Community.instance.me = profile
                    startActivity(Intent(this, MainActivity::class.java))
                    // The result is set before finish so that the caller receives RESULT_OK.
                    setResult(RESULT_OK)
                    finish()
                }
            } else {
                findViewById<TextView>(R.id.error_message).visibility = View.VISIBLE
                findViewById<TextView>(R.id.error_message).text = error.errorMessage
            }
        }
    }
}
