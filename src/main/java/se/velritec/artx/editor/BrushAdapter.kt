/*
 * Binds brushes to rows that show each brush's name with its stamp as an icon. The row whose id
 * matches the selected id in LocalStorage is highlighted. The row root and settings button both
 * carry the brush as their tag, so the two listeners, created once per adapter, can recover which
 * brush was tapped. A row click notifies the listener, stores the new selection, redraws all rows
 * so only one stays highlighted, and broadcasts a BrushSelected event. The settings button only
 * forwards the brush to the listener.
 */
package se.velritec.artx.editor

import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.AsyncTask
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import se.velritec.artx.databinding.BrushListContentBinding
import se.velritec.artx.editor.model.Brush
import se.velritec.artx.editor.model.BrushSelected
import se.velritec.artx.editor.model.LocalStorage

class BrushAdapter(
        private val brushes: List<Brush>,
        private val listener: BrushAdapterListener
) : RecyclerView.Adapter<BrushAdapter.ViewHolder>() {

    /**
     * Shared by every row; the brush is read from the view tag, which onBindViewHolder resets on
     * each bind so recycled views point at their current brush.
     */
    private val onClickListener: View.OnClickListener = View.OnClickListener { it ->
        val item = it.tag as Brush
        listener.onBrushSelected(item)
        selectBrush(item.id)
        notifyDataSetChanged()
        LocalStorage.instance.broadcast(BrushSelected(item))
    }

    private val onSettingsClickListener: View.OnClickListener = View.OnClickListener { v ->
        val item = v.tag as Brush
        listener.onBrushSettings(item)
    }

    /**
     * Persists the selection and redraws every row, since both the previously selected row and the
     * new one change appearance.
     */
    fun selectBrush(id: String) {
        LocalStorage.instance.setSelectedBrushId(id)
        notifyDataSetChanged()
    }

    private fun deleteBrush(id: String) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute( {
            LocalStorage.instance.deleteBrush(id)
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = BrushListContentBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.root.setOnClickListener(onClickListener)
        binding.settingsBtn.setOnClickListener(onSettingsClickListener)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val brush = brushes[position]
        holder.binding.name.text = brush.name
        val drawable = BitmapDrawable(holder.binding.name.resources, brush.stamp)
        // Converts 48 dp to pixels, so at density 2.0 the icon is 96 by 96 px.
        val size = (48 * holder.binding.name.resources.displayMetrics.density).toInt()
        drawable.bounds = Rect(0, 0, size, size)
        // The settings button appears only on the selected row, so settings can be opened only for
        // the current brush.
        if (brush.id == LocalStorage.instance.getSelectedBrushId()) {
            holder.binding.selectedBg.visibility = View.VISIBLE
            holder.binding.settingsBtn.visibility = View.VISIBLE
        } else {
            holder.binding.selectedBg.visibility = View.GONE
            holder.binding.settingsBtn.visibility = View.GONE
        }
        holder.binding.name.setCompoundDrawablesRelative(drawable, null, null, null)

        with(holder.binding.root) {
            tag = brush
        }
        with(holder.binding.settingsBtn) {
            tag = brush
        }
    }

    override fun getItemCount() = brushes.size

    inner class ViewHolder(val binding: BrushListContentBinding) : RecyclerView.ViewHolder(binding.root)

}
