/*
 * Checks under Robolectric that the manifest starts App, that Fuel's base path is built from
 * App.host, and that a profile cached in preferences is loaded into Community when onCreate runs.
 */
package se.velritec.artx

import com.github.kittinunf.fuel.core.FuelManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import se.velritec.artx.model.Community

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun appStartsThroughTheManifestAndReadsTheCachedProfile() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        assertEquals("https://${App.host}/api", FuelManager.instance.basePath)
        // No profile is cached yet, so no user is known at first start.
        assertNull(Community.instance.me)

        // commit writes synchronously, so the entries are stored before onCreate is called again
        // by hand.
        App.prefs.edit()
                .putString("cached_profile_json", """{"id": 7, "username": "ada", "name": "Ada"}""")
                .putString("cached_profile_json_version", "21")
                .commit()
        (app as App).onCreate()

        // The JSON number id 7 is expected back as the string "7".
        assertEquals("7", Community.instance.me?.id)
        assertEquals("ada", Community.instance.me?.username)
    }
}
