/*
 * Shows a dismissible list of icon-and-title entries inflated from menu_view. Callers fill items
 * through addMenuItem, and MenuAdapter binds each Item to a TextView row. Tapping a row removes
 * the whole view from its parent and then runs that item's callback. A touch that lands on the
 * menu outside any row also removes it.
 */
package se.velritec.artx.editor

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.roundToInt

import se.velritec.artx.R
import se.velritec.artx.utils.getColorFromAttr

class MenuView : ConstraintLayout {
    private lateinit var listView: RecyclerView
    private lateinit var viewAdapter: MenuAdapter

    constructor(context: Context) : super(context) {
        setUp()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setUp()
    }

    private fun setUp() {
        LayoutInflater.from(context).inflate(R.layout.menu_view, this)
        viewAdapter = MenuAdapter()

        listView = findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
            adapter = viewAdapter
        }
    }

    data class Item(val icon: Drawable?, val title: String, val callback: () -> Unit)

    /**
     * addMenuItem appends here without notifying the adapter, so items added after the list has
     * bound only appear once it rebinds.
     */
    var items: ArrayList<Item> = ArrayList()

    fun addMenuItem(iconId: Int, title: String, callback: () -> Unit) {
        val density = context.resources.displayMetrics.density
        val icon = ContextCompat.getDrawable(context, iconId)
        icon?.apply {
            setTint(context.getColorFromAttr(android.R.attr.textColor))
            // Converts 24 dp to pixels; at a density of 2.0 this gives 48 px.
            val iconSize = (density * 24).roundToInt()
            // Explicit bounds are required because rows use setCompoundDrawablesRelative, which
            // draws the icon using the bounds already set on it.
            bounds = Rect(0, 0, iconSize, iconSize)
        }
        items.add(Item(icon, title, callback))
    }

    fun addMenuItem(iconId: Int, titleResId: Int, callback: () -> Unit) {
        addMenuItem(iconId, context.getString(titleResId), callback)
    }

    // A touch that reaches the menu itself dismisses it
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            (parent as? ViewGroup)?.removeView(this)
            return true
        }
        // Returning false for anything other than ACTION_DOWN leaves those events unhandled by the
        // menu.
        return false
    }

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    inner class MenuAdapter : RecyclerView.Adapter<ViewHolder>() {
        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.menu_item, parent, false
                ) as TextView
            )
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.textView.setCompoundDrawablesRelative(items[position].icon, null, null, null)
            holder.textView.text = items[position].title
            // Converts 8 dp to pixels and truncates, so a density of 2.625 gives 21 px.
            holder.textView.compoundDrawablePadding = (context.resources.displayMetrics.density * 8).toInt()
            // The menu is detached before the callback runs, so it is already gone when the
            // callback acts. The callback uses the position captured at bind time.
            holder.textView.setOnClickListener {
                (parent as? ViewGroup)?.removeView(this@MenuView)
                items[position].callback()
            }
        }
    }
}
