package se.velritec.artx

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

/** Base of the app's activities: applies the light or the dark theme that the dark-mode preference picks. */
abstract class ThemedActivity : AppCompatActivity() {

    open val lightThemeResId = R.style.AppTheme
    open val darkThemeResId = R.style.AppTheme_Dark

    override fun onCreate(savedInstanceState: Bundle?) {
        val dark = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.key_dark_mode), false)
        setTheme(if (dark) darkThemeResId else lightThemeResId)
        super.onCreate(savedInstanceState)
    }
}
