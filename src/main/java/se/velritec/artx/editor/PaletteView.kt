/*
 * Shows one palette as a horizontal strip of colour swatches with add, remove and menu buttons,
 * and reports each edit to a PaletteViewListener. Edits never change the palette in place:
 * change() and rename() build a copy, assign it to palette, and then pass that copy to the
 * listener. The palette setter rebinds the name and refreshes the strip. selectedColor is shared
 * by the buttons and the swatches: add and remove act on it, and tapping a swatch sets it.
 */
package se.velritec.artx.editor

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import se.velritec.artx.R
import se.velritec.artx.databinding.PaletteBinding
import se.velritec.artx.editor.model.Palette

/** One palette in the palette tool: its name, its colours, and buttons to add or remove a colour and a menu. */
class PaletteView(context: Context) : LinearLayout(context) {
    private val binding: PaletteBinding
    private var listener: PaletteViewListener? = null
    /**
     * Reads palette and selectedColor from this view on every bind, so both setters only need
     * notifyDataSetChanged.
     */
    private val adapter = ColorAdapter()

    var palette: Palette = Palette.basic
        set(value) {
            field = value
            binding.name.text = value.name
            adapter.notifyDataSetChanged()
        }

    var selectedColor: Int = 0
        set(value) {
            field = value
            adapter.notifyDataSetChanged()
        }

    init {
        orientation = VERTICAL
        binding = PaletteBinding.inflate(LayoutInflater.from(context), this)
        binding.list.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding.list.adapter = adapter
        // Appends even if the colour is already in the palette, so duplicates are possible.
        binding.add.setOnClickListener { change(palette.colors + selectedColor) }
        binding.remove.setOnClickListener {
            // Only the first matching swatch is removed; if the selected colour is not in the
            // palette, nothing changes and no listener is called.
            val index = palette.colors.indexOf(selectedColor)
            if (index != -1) change(palette.colors.filterIndexed { i, _ -> i != index }.toIntArray())
        }
        binding.menu.setOnClickListener { showMenu(it) }
    }

    fun setListener(listener: PaletteViewListener) {
        this.listener = listener
    }

    private fun change(colors: IntArray) {
        palette = palette.copy(colors = colors)
        // Called after the setter, so the listener receives the same copy this view now shows;
        // with no listener the edit stays local.
        listener?.onPaletteChanged(palette)
    }

    private fun showMenu(anchor: View) {
        PopupMenu(context, anchor).apply {
            menu.add(R.string.palette_copy).setOnMenuItemClickListener { listener?.onPaletteCopy(palette); true }
            menu.add(R.string.palette_rename).setOnMenuItemClickListener { rename(); true }
            menu.add(R.string.palette_share).setOnMenuItemClickListener { listener?.onPaletteShare(palette); true }
            menu.add(R.string.palette_delete).setOnMenuItemClickListener { listener?.onPaletteDelete(palette); true }
        }.show()
    }

    private fun rename() {
        val input = EditText(context).apply { setText(palette.name) }
        AlertDialog.Builder(context)
                .setTitle(R.string.palette_rename)
                .setView(input)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    palette = palette.copy(name = input.text.toString())
                    // The typed text is used as is, so an empty name is accepted; cancel leaves
                    // the palette untouched.
                    listener?.onPaletteChanged(palette)
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    private class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private inner class ColorAdapter : RecyclerView.Adapter<ViewHolder>() {
        override fun getItemCount() = palette.colors.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // A 40 dp square in pixels, e.g. 80 px at density 2.
            val size = (40 * parent.resources.displayMetrics.density).toInt()
            return ViewHolder(View(parent.context).apply { layoutParams = ViewGroup.LayoutParams(size, size) })
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val color = palette.colors[position]
            holder.itemView.setBackgroundColor(color)
            // Every swatch equal to the selected colour is dimmed, so duplicates dim together.
            holder.itemView.alpha = if (color == selectedColor) 0.6f else 1f
            holder.itemView.setOnClickListener {
                // Refreshes the whole strip to move the dimming before the listener is told.
                selectedColor = color
                listener?.onPaletteColorSelected(color)
            }
        }
    }
}
