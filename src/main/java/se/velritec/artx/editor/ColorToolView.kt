/*
 * A horizontal strip of swatches for the current palette's colours, with the selected colour
 * marked by a lighter bar under its swatch. The inner adapter reads palette and selectedColor
 * straight from the outer view and redraws every item when either changes. Tapping a swatch sets
 * selectedColor and then reports it through onChange. Setting selectedColor from code also scrolls
 * to that colour, if the palette contains it. Both constructors call setUp(), which must run
 * before either property is assigned, because the setters use the lateinit viewAdapter and
 * listView.
 */
package se.velritec.artx.editor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import se.velritec.artx.R
import se.velritec.artx.editor.model.Palette
import se.velritec.artx.utils.lerpColor

class ColorToolView : ConstraintLayout {

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)
    private lateinit var listView: RecyclerView
    var palette: Palette? = null
        set(newPalette) {
            field = newPalette
            viewAdapter.notifyDataSetChanged()
        }
    var selectedColor: Int = 0xff000000.toInt()
        set(newColor) {
            field = newColor
            palette?.let {
                // indexOf gives the first matching swatch, or -1 when the colour isn't in the
                // palette; the list still refreshes then, so no swatch shows as selected.
                val idx = it.colors.indexOf(newColor)
                viewAdapter.notifyDataSetChanged()
                if (idx >= 0) {
                    listView.scrollToPosition(idx)
                }
            }
        }
    var onChange: ((Int) -> Unit)? = null

    constructor(context: Context) : super(context) {
        setUp()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setUp()
    }

    private fun setUp() {
        LayoutInflater.from(context).inflate(R.layout.color_tool, this)
        viewAdapter = ColorListAdapter()
        this.listView = findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = viewAdapter
        }
    }

    private lateinit var viewAdapter: ColorListAdapter

     inner class ColorListAdapter : RecyclerView.Adapter<ViewHolder>() {

        override fun getItemCount(): Int {
            // With no palette the list shows no items.
            return palette?.let {
                it.colors.size
            } ?: 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = ColorIcon(parent.context)
            val density = parent.resources.displayMetrics.density
            // Each swatch is a 40dp square, e.g. 80×80px at density 2.
            val size = 40 * density
            view.layoutParams = ConstraintLayout.LayoutParams(size.toInt(), size.toInt())
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            palette?.let { currentPalette ->
                (holder.view as ColorIcon).color = currentPalette.colors[position]
                (holder.view as ColorIcon).isSelected = (selectedColor == currentPalette.colors[position])

                // The listener keeps the position and palette from binding time, so it stays
                // correct only while the list is refreshed each time the palette changes.
                holder.view.setOnClickListener {
                    selectedColor = currentPalette.colors[position]
                    notifyDataSetChanged()
                    // The callback fires after the selection and refresh, so a listener sees the
                    // updated selectedColor.
                    onChange?.invoke(selectedColor)
                }
            }

        }
    }

    /**
     * A swatch that fills all but its bottom 8dp with its colour. When its View isSelected state
     * is set, it also draws a 4dp bar at the very bottom, leaving a 4dp gap, e.g. at density 2 and
     * 80px height the swatch fills 0..64 and the bar 72..80.
     */
    private class ColorIcon(ctx: Context) : View(ctx) {
        var color = 0xff000000.toInt()
            set(value) {
                field = value
                invalidate()
            }
        private val paint = Paint()
        override fun onDraw(canvas: Canvas) {

            val density = resources.displayMetrics.density
            paint.style = Paint.Style.FILL
            paint.color = color
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat() - 8 * density, paint)

            if (isSelected) {
                // The bar colour is lerpColor's result for the swatch colour, white and 0.3.
                paint.color = lerpColor(color, 0xffffffff.toInt(), 0.3f)
                canvas.drawRect(
                    0f,
                    height.toFloat() - 4 * density,
                    width.toFloat(),
                    height.toFloat(),

                    paint
                )
            }
        }
    }
}
