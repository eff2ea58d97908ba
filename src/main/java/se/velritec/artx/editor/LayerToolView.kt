/*
 * Shows the artwork's layers as a vertical list of rows, each with a thumbnail and a visibility
 * toggle. The list reads its layers from the Model's Artwork, which the model setter passes to the
 * adapter. Selection is kept in artwork.selectedIndex. Visibility changes go through the model's
 * history as undoable actions. New layers and layer menus are handed off to the onNewLayer and
 * onShowLayerMenu callbacks, and update() rebinds every row after outside changes.
 */
package se.velritec.artx.editor

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import se.velritec.artx.R
import se.velritec.artx.databinding.LayerItemBinding
import se.velritec.artx.databinding.LayerToolBinding
import se.velritec.artx.editor.model.Action
import se.velritec.artx.editor.model.Artwork
import se.velritec.artx.editor.model.Layer
import se.velritec.artx.editor.model.Model
import se.velritec.artx.editor.model.getThemeColor

class LayerToolView : LinearLayout {
    private lateinit var binding: LayerToolBinding
    private var listView: RecyclerView? = null
    private lateinit var viewAdapter: LayerListAdapter

    constructor(context: Context) : super(context) {
        setUp()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setUp()
    }

    private fun setUp() {
        binding = LayerToolBinding.inflate(LayoutInflater.from(context), this, true)
        viewAdapter = LayerListAdapter()

        binding.list.also { view ->
            view.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, true)
            view.adapter = viewAdapter
            // With no item animator, the notifyItemChanged calls in the thumbnail handler redraw
            // rows at once instead of running RecyclerView's default change animation.
            view.itemAnimator = null
        }

        binding.newLayer.setOnClickListener {
            onNewLayer?.invoke()
        }
    }

    var model: Model? = null
        set(value) {
            // The non-null assertion means assigning null throws; the adapter gets the new artwork
            // before the field is stored.
            viewAdapter.artwork = value!!.artwork
            field = value
        }

    var onNewLayer: (() -> Unit)? = null

    var onShowLayerMenu: ((index: Int) -> Unit)? = null

    /**
     * Rebinds every row, so selection colours, thumbnails and visibility icons all reflect the
     * current artwork state.
     */
    fun update() {
        viewAdapter.notifyDataSetChanged()
    }

    /**
     * Keeps the bound Layer so the visibility click handler acts on whichever layer the row
     * currently shows.
     */
    class ViewHolder(val binding: LayerItemBinding, var layer: Layer? = null) : RecyclerView.ViewHolder(binding.root)

    inner class LayerListAdapter() : RecyclerView.Adapter<ViewHolder>() {
        var artwork: Artwork? = null

        override fun getItemCount(): Int {
            return artwork?.layers?.size ?: 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = LayerItemBinding.inflate(LayoutInflater.from(this@LayerToolView.context), parent, false)
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val artwork = this.artwork
            if (artwork != null) {
                holder.layer = artwork.layers[position]

                // Only the row whose position equals selectedIndex gets colorAccent; every other
                // row gets colorPrimary.
                holder.binding.root.setBackgroundColor(
                    this@LayerToolView.context.getThemeColor(if (artwork.selectedIndex == position) R.attr.colorAccent else R.attr.colorPrimary)
                )

                holder.binding.thumb.setImageBitmap(artwork.layers[position].bitmap)
                holder.binding.thumb.setOnClickListener {
                    // Tapping the already-selected row opens its menu; tapping any other row only
                    // moves the selection. For example, with row 2 selected, tapping row 0 rebinds
                    // row 2 (back to colorPrimary), sets selectedIndex to 0 and rebinds row 0 (now
                    // colorAccent).
                    if (artwork.selectedIndex == position) {
                        onShowLayerMenu?.invoke(position)
                    } else {
                        // A negative selectedIndex means nothing is selected, so there is no old
                        // row to refresh.
                        if (artwork.selectedIndex >= 0) {
                            notifyItemChanged(artwork.selectedIndex)
                        }
                        artwork.selectedIndex = position
                        notifyItemChanged(position)
                    }
                }

                holder.binding.visibility.setImageResource(if (holder.layer!!.visible) {
                    R.drawable.ic_visibility_on_18dp
                } else {
                    R.drawable.ic_visibility_off_18dp
                })
                holder.binding.visibility.setOnClickListener { _ ->
                    val layer = holder.layer
                    if (layer != null) {
                        // Execute and undo both flip the flag, so undoing restores the previous
                        // value. The action reports a size of zero bytes.
                        model?.history?.execute(object : Action {
                            override fun execute() {
                                layer.visible = !layer.visible
                            }

                            override fun undo() {
                                layer.visible = !layer.visible
                            }

                            override val sizeBytes: Int
                                get() = 0
                        })
                        model?.history?.notifyChanged()
                    }
                }
            }
        }
    }
}
