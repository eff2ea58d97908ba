/*
 * Lists brushes from BrushViewModel in a vertical RecyclerView. It answers the adapter's callbacks
 * by starting BrushConfigActivity with the brush id in the item_id extra.
 */
package se.velritec.artx.editor

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import se.velritec.artx.ThemedActivity
import se.velritec.artx.databinding.BrushListBinding
import se.velritec.artx.editor.model.Brush

/** The brushes: the presets and the saved ones; a tap opens the brush's config. */
class BrushListActivity : ThemedActivity(), BrushAdapterListener {
    private val viewModel: BrushViewModel by viewModels()
    private lateinit var binding: BrushListBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BrushListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.brushList.layoutManager = LinearLayoutManager(this)
        // Each list that the LiveData emits gets a new BrushAdapter, so the whole list is rebuilt
        // rather than updated in place.
        viewModel.brushes.observe(this) { binding.brushList.adapter = BrushAdapter(it, this) }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including on return from BrushConfigActivity, so the list is loaded
        // again at that point.
        viewModel.loadAll()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onBrushSelected(brush: Brush) = onBrushSettings(brush)

    override fun onBrushSettings(brush: Brush) {
        startActivity(Intent(this, BrushConfigActivity::class.java).putExtra("item_id", brush.id))
    }
}
