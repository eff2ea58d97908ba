/*
 * Lists brushes from a view model shared with the host activity and lets the user create or select
 * one. The toolbar's create item saves Brush.new() through the view model, and the back arrow is
 * handled by the activity. Each time the brush list emits, a new BrushAdapter replaces the old
 * one, with this fragment as its listener. Taps then select a brush in the view model, and
 * settings requests go to the optional listener.
 */
package se.velritec.artx.editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import se.velritec.artx.R
import se.velritec.artx.databinding.FragmentBrushPickerBinding
import se.velritec.artx.editor.model.Brush

class BrushPickerFragment: Fragment(), BrushAdapterListener {

    private val viewModel: BrushViewModel by activityViewModels()
    private lateinit var binding: FragmentBrushPickerBinding
    var listener: BrushPickerFragmentListener? = null

    companion object {
        @JvmStatic
        fun newInstance(): BrushPickerFragment {
            return BrushPickerFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentBrushPickerBinding.inflate(inflater, container, false)

        binding.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        binding.toolbar.inflateMenu(R.menu.brush_picker_options)
        binding.toolbar.setOnMenuItemClickListener {
            when(it.itemId) {
                R.id.create -> {
                    viewModel.save(Brush.new())
                }
                else -> {}
            }
            // Every item counts as handled, known or not.
            true
        }

        // Tied to the view's lifecycle, so binding is not used after the view is destroyed.
        viewModel.brushes.observe(viewLifecycleOwner) {
            binding.brushes.adapter = BrushAdapter(it, this)
        }

        return binding.root
    }

    override fun onBrushSelected(brush: Brush) {
        viewModel.select(brush.id)
    }

    override fun onBrushSettings(brush: Brush) {
        listener?.onBrushSettings(brush)
    }
}
