/*
 * Drives ColorPickerFragment inside a bare AppCompatActivity under Robolectric by dispatching
 * synthetic touches on its sliders and shade picker. It then checks the picked colour, the slider
 * values that must follow it, and what reaches the listener. Each test builds a fresh picker
 * through openPicker, which records the colour passed to onColorPickerDone in the picked field.
 * The palette tests read LocalStorage.instance and poll with waitUntil for palettes that load or
 * save later. The last test checks the order and alpha of palettes read back from storage.
 */
package se.velritec.artx.editor

import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.velritec.artx.App
import se.velritec.artx.editor.model.LocalStorage
import se.velritec.artx.editor.model.Palette
import se.velritec.artx.waitUntil

@RunWith(RobolectricTestRunner::class)
class ColorPickerTest {
    /**
     * Set only by the listener that openPicker installs, so it stays null until Done is pressed.
     */
    private var picked: Int? = null

    private fun openPicker(): ColorPickerFragment {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = ColorPickerFragment.newInstance()
        // The listener is attached before the fragment is added, so no Done press can be missed.
        fragment.listener = object : ColorPickerFragmentListener {
            override fun onColorPickerDone(color: Int) { picked = color }
            override fun onColorPickerCanceled() {}
        }
        // commitNow attaches the fragment at once, so its binding is usable as soon as openPicker
        // returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /**
     * Idles the main looper first so layout has run and the view's width and height are real. The
     * event lands at fraction of the width and yFraction of the height: fraction 1/3 on a
     * 300-pixel-wide slider gives x = 100.
     */
    private fun touch(view: View, fraction: Float, yFraction: Float = 0f, action: Int = MotionEvent.ACTION_DOWN) {
        shadowOf(Looper.getMainLooper()).idle()
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, fraction * view.width, yFraction * view.height, 0))
    }

    /**
     * Value is not compared, and hue is allowed 2 degrees and saturation 0.02 of slack, so colours
     * rebuilt from 8-bit channels still match.
     */
    private fun assertHsv(hue: Float, saturation: Float, color: Int) {
        val hsv = FloatArray(3).also { Color.colorToHSV(color, it) }
        assertEquals(hue, hsv[0], 2f)
        assertEquals(saturation, hsv[1], 0.02f)
    }

    @Test
    fun slidersChangeOneColourDoneReachesTheListenerAndTheTabIsRemembered() {
        val fragment = openPicker()
        val b = fragment.binding
        // The tab index chosen here is the one expected under selected_color_tool_tab once the
        // fragment is removed.
        b.tabs.getTabAt(2)!!.select()

        // Pushing red to its end from the starting colour gives pure red, and the HSV sliders must
        // follow: hue 0, saturation 1, brightness 1.
        touch(b.redSlider, 1f)
        assertEquals(Color.RED, fragment.selectedColor)
        assertEquals(0f, b.hueSlider.value)
        assertEquals(1f, b.saturationSlider.value)
        assertEquals(1f, b.brightnessSlider.value)

        // A third of the hue range is 120 degrees, which turns red into green. Red may round to at
        // most 1, and the RGB sliders and the shade picker's hue must track the change.
        touch(b.hueSlider, 1f / 3)
        assertTrue(Color.red(fragment.selectedColor) <= 1 && Color.green(fragment.selectedColor) == 255)
        assertEquals(0f, b.redSlider.value, 0.01f)
        assertEquals(1f, b.greenSlider.value, 0.01f)
        assertEquals(1f / 3, b.shadeHueSlider.value, 0.01f)
        assertEquals("R: ${Color.red(fragment.selectedColor)}  G: 255  B: 0", b.info.text.toString())

        b.doneBtn.performClick()
        assertEquals(fragment.selectedColor, picked)

        // Removing the fragment is what must store the selected tab in App.prefs.
        fragment.parentFragmentManager.beginTransaction().remove(fragment).commitNow()
        assertEquals(2, App.prefs.getInt("selected_color_tool_tab", 0))
    }

    @Test
    fun hueAndSaturationOutliveBlackOnTheSlidersAndTheShadePicker() {
        val fragment = openPicker()
        val b = fragment.binding
        b.tabs.getTabAt(2)!!.select()
        touch(b.redSlider, 1f)
        touch(b.hueSlider, 1f / 3)
        touch(b.saturationSlider, 0.5f)
        // Brightness 0 gives black, which has no hue or saturation of its own; raising it again
        // must restore hue 120 and saturation 0.5.
        touch(b.brightnessSlider, 0f)
        assertEquals(Color.BLACK, fragment.selectedColor)
        touch(b.brightnessSlider, 1f)
        assertHsv(120f, 0.5f, fragment.selectedColor)

        b.tabs.getTabAt(1)!!.select()
        // The bottom of the shade picker is black at any x. The top-right corner is full
        // saturation at the kept hue 120.
        touch(b.shadePicker, 0.5f, 1f, MotionEvent.ACTION_MOVE)
        assertEquals(Color.BLACK, fragment.selectedColor)
        touch(b.shadePicker, 1f, 0f, MotionEvent.ACTION_MOVE)
        assertHsv(120f, 1f, fragment.selectedColor)
        // a tap picks a shade too
        touch(b.shadePicker, 0.5f, 0f)
        assertHsv(120f, 0.5f, fragment.selectedColor)
    }

    @Test
    fun aPaletteColourIsPickedAndANewPaletteWithTheCurrentColourIsSaved() {
        val fragment = openPicker()
        val tool = fragment.binding.paletteTab
        fragment.binding.tabs.getTabAt(3)!!.select()
        // Palettes arrive later, so the test waits until the first one, used as classic, is
        // present.
        waitUntil { tool.palettes.isNotEmpty() }

        val classic = tool.palettes[0]
        shadowOf(Looper.getMainLooper()).idle()
        // The first palette row's RecyclerView of swatches; its third child must select
        // classic.colors[2].
        val swatches = (fragment.binding.paletteTab.findViewById<View>(se.velritec.artx.R.id.palettes) as android.view.ViewGroup)
                .getChildAt(0).findViewById<RecyclerView>(se.velritec.artx.R.id.list)
        swatches.getChildAt(2).performClick()
        assertEquals(classic.colors[2], fragment.selectedColor)

        fragment.binding.paletteTab.findViewById<View>(se.velritec.artx.R.id.new_btn).performClick()
        val added = (fragment.binding.paletteTab.findViewById<View>(se.velritec.artx.R.id.palettes) as android.view.ViewGroup).getChildAt(1) as PaletteView
        // The add button of the newly made palette appends the current colour, which is still the
        // swatch picked above.
        added.findViewById<View>(se.velritec.artx.R.id.add).performClick()
        assertEquals(classic.colors[2], tool.palettes[1].colors.last())

        fragment.parentFragmentManager.beginTransaction().remove(fragment).commitNow()
        // Saving happens after removal and later, so the test polls until both the first palette
        // and the new one are listed.
        waitUntil { LocalStorage.instance.listPalettes().size == 2 }
        assertEquals(classic.colors[2], LocalStorage.instance.listPalettes()[1].colors.last())
    }

    @Test
    fun savedPalettesKeepTheirAlphaAndComeBackInTheOrderTheyWereMade() {
        val storage = LocalStorage.instance
        // The palette with the later timestamp is saved first, so a listing by save order would
        // put it before Earlier. Alphas 0x80 and 0x00 must survive the round trip unchanged.
        storage.save(Palette("b", "Later", Date(2_000_000_000_000), intArrayOf(0x80FF0000.toInt()), 0))
        storage.save(Palette("a", "Earlier", Date(1_000_000_000_000), intArrayOf(0x00123456, Color.BLUE), 0))

        val palettes = storage.listPalettes()
        assertEquals(listOf("Classic", "Earlier", "Later"), palettes.map { it.name })
        assertEquals(listOf(0x00123456, Color.BLUE), palettes[1].colors.toList())
        assertEquals(0x80FF0000.toInt(), palettes[2].colors[0])
    }
}
