/*
 * Presents a dialog for choosing a colour through four panels: a colour wheel with a brightness
 * control, a shade square with a hue slider, sliders, and stored palettes. Every control's change
 * handler writes into the shared selectedColor and hsv state and then calls update. update pushes
 * the new colour back into every control, so all panels show the same value. Palettes are read
 * from storage when the fragment is created and written back when it stops, along with the last
 * visible tab. The host learns the result only through the listener, on done, cancel or a tap on
 * the root view.
 */
package se.velritec.artx.editor

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.google.android.material.tabs.TabLayout

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import se.velritec.artx.App
import se.velritec.artx.databinding.FragmentColorPickerBinding
import se.velritec.artx.editor.model.LocalStorage
import se.velritec.artx.editor.model.PaletteStorage
import se.velritec.artx.utils.replacingBlue
import se.velritec.artx.utils.replacingGreen
import se.velritec.artx.utils.replacingRed
import se.velritec.artx.utils.withBrightness
import se.velritec.artx.utils.withSaturation

class ColorPickerFragment : DialogFragment() {

    var listener: ColorPickerFragmentListener? = null
    /**
     * The caller sets this before the fragment is created, so onCreate can derive hsv from it. It
     * is the value passed to onColorPickerDone.
     */
    var selectedColor = Color.BLACK
    /**
     * Holds hue in degrees from 0 to 360, and saturation and brightness from 0 to 1, as Android's
     * colorToHSV fills them. HSV controls edit single entries in place. update re-derives the
     * whole array only when it no longer reproduces selectedColor.
     */
    internal var hsv = FloatArray(3)
    internal val paletteStorage: PaletteStorage = LocalStorage.instance

    companion object {
        fun newInstance(): ColorPickerFragment {
            return ColorPickerFragment()
        }
    }

    internal lateinit var binding: FragmentColorPickerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Color.colorToHSV(selectedColor, hsv)
        // Runs on a scope not tied to this fragment. ShowStoredPalettes does the storage read on
        // IO and assigns the result to the tab on Main.
        GlobalScope.launch { loadPalettes() }
    }

    override fun onStop() {
        super.onStop()
        // Also launched on GlobalScope, so saving is not cancelled with the fragment. The tab
        // index stored next is read back in onCreateView.
        GlobalScope.launch { savePalettes() }

        App.prefs
            .edit()
            .putInt("selected_color_tool_tab", binding.tabs.selectedTabPosition)
            .apply()
    }

    internal suspend fun loadPalettes() { withContext(Dispatchers.IO, ShowStoredPalettes(this)) }

    internal suspend fun savePalettes() { withContext(Dispatchers.IO) {
        // Palettes whose id begins with an underscore are never saved.
        binding.paletteTab.palettes.forEach { palette -> if (!palette.id.startsWith("_")) paletteStorage.save(palette) }
    }}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = FragmentColorPickerBinding.inflate(
            inflater,
            container,
            false
        )

        binding.paletteTab.storage = paletteStorage

        binding.cancelBtn.setOnClickListener {
            listener?.onColorPickerCanceled()
        }
        binding.doneBtn.setOnClickListener {
            listener?.onColorPickerDone(selectedColor)
        }
        // A tap on the root view itself also confirms with the current colour rather than
        // cancelling.
        binding.root.setOnClickListener {
            listener?.onColorPickerDone(selectedColor)
        }


        binding.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                selectTab(tab.position)
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) { }
            override fun onTabReselected(tab: TabLayout.Tab?) { }
        })
        // Restores the tab from the last onStop. With nothing saved, it opens the wheel at
        // position 0.
        selectTab(App.prefs.getInt("selected_color_tool_tab", 0))


        binding.previousColor.setBackgroundColor(selectedColor)

        binding.wheelBrightness.baseColor = selectedColor.withSaturation(1f)
        binding.wheelBrightness.value = hsv[2]
        binding.wheelBrightness.onChange = {
            hsv[2] = it
            selectedColor = Color.HSVToColor(hsv)
            update()
        }

        binding.wheel.selectedColor = selectedColor
        // Takes hue and saturation from the wheel but keeps brightness from the brightness
        // control. A pure red on the wheel with brightness 0.5 gives hsv 0, 1, 0.5, a half-dark
        // red.
        binding.wheel.onChange = {
            Color.colorToHSV(it, hsv)
            hsv[2] = binding.wheelBrightness.value
            selectedColor = Color.HSVToColor(hsv)
            update()
        }

        binding.shadePicker.selectedColor = selectedColor
        // Keeps the current hue and takes only saturation and brightness from the square, so
        // picking a grey there does not reset the hue to 0.
        binding.shadePicker.onChange = {
            val hue = hsv[0]
            Color.colorToHSV(it, hsv)
            hsv[0] = hue
            selectedColor = Color.HSVToColor(hsv)
            update()
        }
        // Slider values run from 0 to 1 and map to degrees: 0.25 gives hue 90. update divides by
        // 360 to write the value back.
        binding.shadeHueSlider.onChange = {
            hsv[0] = it * 360f
            selectedColor = Color.HSVToColor(hsv)
            update()
        }

        binding.hueSlider.onChange = {
            hsv[0] = it * 360f
            selectedColor = Color.HSVToColor(hsv)
            update()
        }
        binding.saturationSlider.onChange = {
            hsv[1] = it
            selectedColor = Color.HSVToColor(hsv)
            update()
        }
        binding.brightnessSlider.onChange = {
            hsv[2] = it
            selectedColor = Color.HSVToColor(hsv)
            update()
        }

        binding.redSlider.targetColor = Color.RED
        // RGB edits change selectedColor without touching hsv. update then sees that hsv no longer
        // matches and recomputes it from the new colour.
        binding.redSlider.onChange = {
            selectedColor = selectedColor.replacingRed(it)
            update()
        }
        binding.greenSlider.targetColor = Color.GREEN
        binding.greenSlider.onChange = {
            selectedColor = selectedColor.replacingGreen(it)
            update()
        }
        binding.blueSlider.targetColor = Color.BLUE
        binding.blueSlider.onChange = {
            selectedColor = selectedColor.replacingBlue(it)
            update()
        }

        binding.paletteTab.onChange = {
            selectedColor = it
            update()
        }

        update()

        return binding.root
    }

    /**
     * Also selects the tab in the strip, so an index restored from prefs matches the visible
     * panel. All four panels are hidden first, so a position outside 0 to 3 leaves every panel
     * hidden.
     */
    private fun selectTab(position: Int) {
        binding.tabs.selectTab(binding.tabs.getTabAt(position))
        binding.wheelTab.visibility = View.GONE
        binding.shadeTab.visibility = View.GONE
        binding.sliderTab.visibility = View.GONE
        binding.paletteTab.visibility = View.GONE
        when (position) {
            0 -> binding.wheelTab.visibility = View.VISIBLE
            1 -> binding.shadeTab.visibility = View.VISIBLE
            2 -> binding.sliderTab.visibility = View.VISIBLE
            3 -> binding.paletteTab.visibility = View.VISIBLE
        }
    }

    /**
     * Called after each change and once at the end of onCreateView. It writes the colour into
     * every control, including the one that just changed it.
     */
    private fun update() {
        binding.selectedColor.setBackgroundColor(selectedColor)
        // Shows channels from 0 to 255, for example "R: 255  G: 0  B: 0" for pure red.
        binding.info.text = "R: " + Color.red(selectedColor) + "  G: " + Color.green(selectedColor) + "  B: " + Color.blue(selectedColor)

        // A black or grey colour has no hue of its own: keep the hue and saturation that gave it
        if (Color.HSVToColor(Color.alpha(selectedColor), hsv) != selectedColor) Color.colorToHSV(selectedColor, hsv)

        binding.wheel.selectedColor = selectedColor
        binding.wheelBrightness.baseColor = selectedColor.withBrightness(1f)
        binding.wheelBrightness.value = hsv[2]

        binding.shadePicker.selectedColor = selectedColor
        binding.shadeHueSlider.value = hsv[0] / 360f

        binding.hueSlider.value = hsv[0] / 360f

        binding.saturationSlider.baseColor = selectedColor
        binding.saturationSlider.value = hsv[1]
        binding.brightnessSlider.baseColor = selectedColor
        binding.brightnessSlider.value = hsv[2]

        // Channels are scaled to 0 to 1, so a red of 51 gives 0.2.
        binding.redSlider.value = Color.red(selectedColor) / 255f
        binding.greenSlider.value = Color.green(selectedColor) / 255f
        binding.blueSlider.value = Color.blue(selectedColor) / 255f

        binding.paletteTab.selectedColor = selectedColor
    }

}

// Reads the stored palettes and hands them to the palette tab on the main thread.
internal class ShowStoredPalettes(
    private val fragment: ColorPickerFragment
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Runs in the context that loadPalettes supplies, Dispatchers.IO, so the storage read
        // stays off the main thread. The views are then touched only on Main.
        val palettes = fragment.paletteStorage.listPalettes()
        withContext(Dispatchers.Main) {
            fragment.binding.paletteTab.palettes = palettes.toMutableList()
        }
    }
}
