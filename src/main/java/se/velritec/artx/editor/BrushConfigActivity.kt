/*
 * Hosts the brush configuration fragment for the brush whose id arrives in the "item_id" extra,
 * under its own toolbar. The fragment's delete callback removes that brush from LocalStorage on a
 * background thread. This screen then closes at once, without waiting for the deletion to finish.
 */
package se.velritec.artx.editor

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import se.velritec.artx.R
import se.velritec.artx.ThemedActivityNoActionBar
import se.velritec.artx.editor.model.LocalStorage

class BrushConfigActivity : ThemedActivityNoActionBar() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brush_detail)
        setSupportActionBar(findViewById<Toolbar>(R.id.detail_toolbar))
        // Only on first creation, because after recreation the fragment manager restores the
        // existing fragment.
        if (savedInstanceState == null) {
            val fragment = BrushConfigFragment()
            val arguments = Bundle()
            arguments.putString("item_id",
                    intent.getStringExtra("item_id"))
            fragment.arguments = arguments
            fragment.setOnDelete { deleteBrush(it) }
            supportFragmentManager.beginTransaction()
                    .add(R.id.brush_detail_container, fragment)
                    .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            // Up navigation always goes to the brush list screen, whatever screen came before this
            // one.
            navigateUpTo(Intent(this, BrushListActivity::class.java))
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun deleteBrush(id: String) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute( {
            LocalStorage.instance.deleteBrush(id)
        })
        finish()
    }
}
