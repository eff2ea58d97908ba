/*
 * Hosts the settings screen, whose preference fragment mirrors the signed-in user's profile and
 * pushes changes to two switches to the back end. onCreatePreferences loads the preference XML,
 * registers the fragment as a shared-preference listener, and keeps both switches disabled until
 * loadMyProfile returns. That callback fills in the email, the sign-in method, the sign-out title
 * and the switch states. A switch change goes through updateSettings and, on failure, the cached
 * profile, the switch and the stored value are all reverted. Clicks on other preferences open
 * activities or URLs, and sign-out goes through a confirmation dialog.
 */
package se.velritec.artx

import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import se.velritec.artx.model.Community
import se.velritec.artx.model.Profile

class SettingsActivity : ThemedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is placed into the R.id.settings container of this layout, so
        // setContentView must run before the transaction.
        setContentView(R.layout.settings_activity)
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.settings, SettingsFragment())
                .commit()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    class SettingsFragment : PreferenceFragmentCompat(),
            SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.preferences, rootKey)

            // Watch all the switch preference changes.
            PreferenceManager.getDefaultSharedPreferences(requireActivity()).registerOnSharedPreferenceChangeListener(this)

            // Hide dark mode switch on platforms where it is not supported.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                findPreference<Preference>(getString(R.string.key_dark_mode))?.isVisible = false
            }

            // Disable the switches until the profile has been loaded.
            val allowMessagesPref = findPreference<SwitchPreferenceCompat>(getString(R.string
                    .key_accept_all_messages))?.also {
                // A disabled switch cannot be toggled, so no change is sent before the profile's
                // actual values are known.
                it.isEnabled = false
            }

            val showOnlineStatusPref = findPreference<SwitchPreferenceCompat>(getString(R.string
                    .key_show_online_status))?.also {
                it.isEnabled = false
            }

            // Load user information.
            Community.instance.loadMyProfile { profile: Profile?, _ ->
                if (!isAdded) return@loadMyProfile
                // The isAdded check drops results that arrive after the fragment is detached. A
                // null profile leaves both switches disabled and the summaries unchanged, while a
                // loaded one becomes Community.instance.me, the value the change listener compares
                // against.
                profile?.let {
                    Community.instance.me = it

                    it.email?.let {
                        findPreference<Preference>(getString(R.string.key_email))?.summary = it
                    }

                    it.signInMethod?.let {
                        findPreference<Preference>(getString(R.string.key_sso_provider))?.summary = it
                    }

                    findPreference<Preference>(getString(R.string.key_sign_out))?.apply {
                        // The username is passed with an @ prefix, e.g. a username of artfan
                        // yields the argument @artfan.
                        title = getString(R.string.settings_sign_out_name, "@" + it.username)
                    }

                    // Update the messaging and online status switches.
                    it.acceptAllMessages?.let {
                        // A switch is enabled only when the profile carries that setting. Setting
                        // isChecked may persist the value and fire the listener, but the value
                        // then equals the one on me, so no update is sent.
                        allowMessagesPref?.isEnabled = true
                        allowMessagesPref?.isChecked = it
                    }
                    it.showOnlineStatus?.let {
                        showOnlineStatusPref?.isEnabled = true
                        showOnlineStatusPref?.isChecked = it
                    }
                }
            }

            // Display the current version.
            findPreference<Preference>(getString(R.string.key_app_version))?.summary = "0.10.3"
        }

        override fun onDestroy() {
            super.onDestroy()
            PreferenceManager.getDefaultSharedPreferences(requireActivity()).unregisterOnSharedPreferenceChangeListener(this)
        }

        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
            when (key) {
                // Update changed options to the back end.
                getString(R.string.key_accept_all_messages) -> {
                    val value = sharedPreferences.getBoolean(key, false)
                    // Comparing against the cached profile skips the request when the stored value
                    // already matches, as after the profile load or a rollback. If me is null, the
                    // comparison always differs and the change is sent.
                    if (value != Community.instance.me?.acceptAllMessages) {
                        Community.instance.updateSettings(listOf(key to value)) { result ->
                            if (result) {
                                Community.instance.me?.acceptAllMessages = value
                            } else {
                                Toast.makeText(activity, R.string.error_generic, Toast.LENGTH_SHORT).show()
                                // The cache is reverted before the switch and the stored value, so
                                // the listener call those writes trigger finds value equal to me
                                // and sends nothing; a failed true ends up false in all three
                                // places.
                                Community.instance.me?.acceptAllMessages = !value
                                (findPreference<SwitchPreferenceCompat>(key))?.isChecked = !value
                                sharedPreferences.edit().putBoolean(key, !value).apply()
                            }
                        }
                    }
                }
                getString(R.string.key_show_online_status) -> {
                    val value = sharedPreferences.getBoolean(key, false)
                    // Same flow as the messaging switch, applied to showOnlineStatus.
                    if (value != Community.instance.me?.showOnlineStatus) {
                        Community.instance.updateSettings(listOf(key to value)) { result ->
                            if (result) {
                                Community.instance.me?.showOnlineStatus = value
                            } else {
                                Toast.makeText(activity, R.string.error_generic, Toast.LENGTH_SHORT).show()
                                Community.instance.me?.showOnlineStatus = !value
                                (findPreference<SwitchPreferenceCompat>(key))?.isChecked = !value
                                sharedPreferences.edit().putBoolean(key, !value).apply()
                            }
                        }
                    }
                }
            }
        }

        override fun onPreferenceTreeClick(preference: Preference): Boolean {
            val key = preference.key
            // Each handled key returns true to mark the click as consumed, and any other key falls
            // through to the default handling.
            if (key == getString(R.string.key_sign_out)) {
                confirmSignOut()
            } else if (key == getString(R.string.key_blocked_users)) {
                val intent = Intent(activity, UserListActivity::class.java)
                // UserListActivity receives the blocks path, a title and an empty-list text
                // through these extras.
                intent.putExtra("path", "blocks")
                intent.putExtra("title", getString(R.string.blocked_users))
                intent.putExtra("empty_text", getString(R.string.blocked_users_empty))
                startActivity(intent)
            } else if (key == getString(R.string.key_faq)) {
                // These entries open the Community URL in whichever app handles ACTION_VIEW.
                startActivity(Intent(Intent.ACTION_VIEW, Community.faqUrl))
            } else if (key == getString(R.string.key_terms)) {
                startActivity(Intent(Intent.ACTION_VIEW, Community.termsUrl))
            } else if (key == getString(R.string.key_privacy_policy)) {
                startActivity(Intent(Intent.ACTION_VIEW, Community.privacyPolicyUrl))
            } else if (key == getString(R.string.key_moderators)) {
                startActivity(Intent(Intent.ACTION_VIEW, Community.moderatorListUrl))
            } else if (key == getString(R.string.key_software_licenses)) {
                startActivity(Intent(Intent.ACTION_VIEW, Community.softwareLicensesUrl))
            } else {
                return super.onPreferenceTreeClick(preference)
            }
            return true
        }

        private fun confirmSignOut() {
            // Cancel only closes the dialog. Confirming resets the user, starts StartActivity and
            // then calls finishAffinity, which closes this activity and those below it in the same
            // affinity.
            AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.settings_sign_out))
                    .setMessage(getString(R.string.settings_confirm_sign_out))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.settings_sign_out) { _, _ ->
                        App.resetUser()
                        startActivity(Intent(requireContext(), StartActivity::class.java))
                        activity?.finishAffinity()
                    }
                    .show()
        }
    }
}
