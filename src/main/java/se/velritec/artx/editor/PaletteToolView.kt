/*
 * Keeps a row of PaletteView children in step with an in-memory palettes list. Every palette
 * enters through add(), which appends to the list and builds its view, so list order matches view
 * order. This view is each child's listener: color picks go to onChange, edits replace entries by
 * id, new palettes and copies get fresh UUIDs, and deletes rebuild the list and remove the palette
 * from storage.
 */
package se.velritec.artx.editor

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import java.util.ArrayList
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import se.velritec.artx.R
import se.velritec.artx.databinding.PaletteToolBinding
import se.velritec.artx.editor.model.Palette
import se.velritec.artx.editor.model.PaletteStorage

class PaletteToolView : ConstraintLayout, PaletteViewListener {

    constructor(context: Context) : super(context) {
        setUp()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setUp()
    }

    private lateinit var binding: PaletteToolBinding

    /**
     * Each set pushes the value to every existing child, and add() copies it into views created
     * later.
     */
    var selectedColor: Int = 0
        set(value) {
            field = value
            update()
        }

    var onChange: ((Int) -> Unit)? = null

    var palettes: MutableList<Palette> = ArrayList()
        set(value) {
            // The children are removed and the backing list is replaced with an empty one before
            // re-adding, so add() rebuilds both from value without duplicating entries.
            binding.palettes.removeAllViews()
            field = ArrayList()
            value.forEach { add(it) }
        }

    var storage: PaletteStorage? = null

    private fun setUp() {
        binding = PaletteToolBinding.inflate(LayoutInflater.from(context), this)

        binding.newBtn.setOnClickListener {
            val id = UUID.randomUUID().toString()
            // The same array supplies the palette's colors and its initially selected color, red.
            val colors = intArrayOf(Color.RED, Color.GREEN, Color.BLUE)
            add(Palette(id, context!!.getString(R.string.palette_default_name), Date(), colors, colors[0]))
        }

        // Property initializers run before this body, so at construction the list is still empty
        // and this adds nothing.
        palettes.forEach { add(it) }
    }

    private fun add(palette: Palette) {
        palettes.add(palette)
        val paletteView = PaletteView(context!!)
        paletteView.palette = palette
        paletteView.selectedColor = selectedColor
        paletteView.setListener(this)
        binding.palettes.addView(paletteView)
    }

    private fun update() {
        for (i in 0 until binding.palettes.childCount) {
            val paletteView = binding.palettes.getChildAt(i) as? PaletteView
            paletteView?.selectedColor = selectedColor
        }
    }

    override fun onPaletteColorSelected(color: Int) {
        onChange?.invoke(color)
    }

    override fun onPaletteChanged(palette: Palette) {
        // An id that is not in the list is ignored, and the child view is not rebuilt either way.
        val i = palettes.indexOfFirst { it.id == palette.id }
        if (i != -1) {
            palettes.set(i, palette)
        }
    }

    override fun onPaletteCopy(palette: Palette) {
        val id = UUID.randomUUID().toString()
        add(palette.copy(id, palette.name, Date()))
    }

    override fun onPaletteShare(palette: Palette) {
        Toast.makeText(context, "Coming soon", Toast.LENGTH_SHORT).show()
    }

    override fun onPaletteDelete(palette: Palette) {
        // This goes through the palettes setter, which recreates every remaining child view.
        palettes = palettes.filter { it.id != palette.id }.toMutableList()
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                // This is skipped when storage is null, while the in-memory removal above still
                // happens.
                storage?.deletePalette(palette.id)
            }
        }
    }

}
