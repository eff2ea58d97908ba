/*
 * Shows the locally stored artworks in a grid and lets the user open one or start a new canvas.
 * The artwork list comes from LocalStorage on a pool thread and replaces the adapter's items on
 * the main thread. An ArtworkThumbCreated, ArtworkDeleted or ArtworkRenamed event on EventBus
 * triggers a fresh reload. The activity registers for events in onCreate and unregisters in
 * onDestroy. An image shared through ACTION_SEND is imported before the first listing is
 * requested.
 */
package se.velritec.artx.editor

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import se.velritec.artx.ImageViewActivity
import se.velritec.artx.R
import se.velritec.artx.ThemedActivity
import se.velritec.artx.databinding.GalleryItemBinding
import se.velritec.artx.editor.model.Artwork
import se.velritec.artx.editor.model.ArtworkDeleted
import se.velritec.artx.editor.model.ArtworkRenamed
import se.velritec.artx.editor.model.ArtworkThumbCreated
import se.velritec.artx.editor.model.LocalStorage
import se.velritec.artx.editor.model.import
import se.velritec.artx.utils.dateText
import java.io.FileNotFoundException

class GalleryActivity : ThemedActivity() {
    private lateinit var viewAdapter: GalleryAdapter
    private var gridView: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)

        viewAdapter = GalleryAdapter().apply {
            items = listOf()
            // Stable ids come from getItemId, which returns each artwork's meta.id, so those ids
            // must differ between items.
            setHasStableIds(true)
        }

        gridView = findViewById<RecyclerView>(R.id.gallery).apply {
            // Column count grows with the square root of the screen width in dp
            val minWidth = 360
            val dm = resources!!.displayMetrics
            // Worked example: a 1080 px wide screen at density 3 is 360 dp, giving 360/360 = 1,
            // sqrt 1, times 3 = 3 columns. A 1280 dp tablet gives 3.56, sqrt about 1.89, times 3
            // about 5.66, so 5 columns. The max keeps at least one column.
            val cols = Math.max(1, (3 * Math.sqrt((dm.widthPixels / dm.density / minWidth).toDouble()).toFloat()).toInt())
            layoutManager = GridLayoutManager(context, cols)
            adapter = viewAdapter
        }

        // Handle shared images.
        intent.takeIf { it.action == Intent.ACTION_SEND }
                ?.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                ?.let {
                    // If the shared URI cannot be opened, the error is logged and the gallery
                    // still loads normally.
                    try {
                        import(this, contentResolver.openInputStream(it)!!)
                    } catch (e: FileNotFoundException) {
                        Log.e("ArtX", "Failed to open shared URI", e)
                    }
                }

        // This runs after the import call returns, so the first listing is requested only after
        // the shared image has been handled.
        reload()
        // This is paired with the unregister call in onDestroy, so a destroyed activity stops
        // receiving reload events.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN delivers each event on the UI thread. Every handler simply reloads the whole list
     * rather than patching a single item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onArtworkThumbCreated(event: ArtworkThumbCreated) {
        reload()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onArtworkDeleted(event: ArtworkDeleted) {
        reload()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onArtworkRenamed(event: ArtworkRenamed) {
        reload()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(R.string.editor_new).apply {
            setIcon(R.drawable.ic_add_circle_24dp)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                newArtwork()
                true
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    private fun newArtwork() {
        AlertDialog.Builder(this)
                .setTitle(R.string.editor_new_canvas)
                .setSingleChoiceItems(
                        arrayOf("256x256", "1024x1024", "4096x4096", getString(R.string.editor_new_canvas_device)),
                        -1,
                        { di, which ->
                            di.dismiss()
                            // which is the index in the choice array. Index 3, the device option,
                            // falls to else. That branch takes the display's real size in its
                            // current orientation, so a portrait 1080x2340 screen gives Size(1080,
                            // 2340).
                            val size = when (which) {
                                0 -> Size(256, 256)
                                1 -> Size(1024, 1024)
                                2 -> Size(4096, 4096)
                                else -> {
                                    var p = Point()
                                    windowManager.defaultDisplay.getRealSize(p)
                                    Size(p.x, p.y)
                                }
                            }
                            // The chosen size goes to the editor as the "width" and "height" int
                            // extras.
                            startActivity(Intent(this@GalleryActivity, EditorActivity::class.java).apply {
                                putExtra("width", size.width)
                                putExtra("height", size.height)
                            })
                        })
                .show()
    }

    private fun reload() {
        // list() runs on a pool thread. onPostExecute runs on the main thread, and a null result
        // becomes an empty list. notifyDataSetChanged then rebinds every tile.
        object : AsyncTask<Void, Void, List<Artwork>>() {
            override fun doInBackground(vararg param: Void?): List<Artwork> {
                return LocalStorage.instance.list()
            }

            override fun onPostExecute(result: List<Artwork>?) {
                viewAdapter.items = result ?: listOf()
                viewAdapter.notifyDataSetChanged()
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    inner class GalleryAdapter() : RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {
        inner class ViewHolder(val binding: GalleryItemBinding) : RecyclerView.ViewHolder(binding.root)

        /**
         * This is set in onCreate before the adapter is attached to the grid, so getItemCount
         * never reads it uninitialized.
         */
        lateinit var items: List<Artwork>

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemId(position: Int) = items[position].meta.id.toLong()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = GalleryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val artwork = items[position]

            // Both the disk and memory caches are skipped, so a thumbnail rewritten at the same
            // path shows its new content after a reload. CenterCrop fills the tile first, then
            // RoundedCorners rounds the cropped image.
            Glide.with(this@GalleryActivity)
                    .load(LocalStorage.instance.thumbPath(artwork.meta.id))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .transform(CenterCrop(), RoundedCorners(resources!!.getDimensionPixelSize(R.dimen.image_corner_radius)))
                    .into(holder.binding.image);
            // Tapping the tile opens the full image as a file URI. Its id, name, collab id and
            // parent id are passed as extras, all read from the item at the position captured at
            // bind time.
            holder.binding.root.setOnClickListener {
                startActivity(
                        Intent(this@GalleryActivity, ImageViewActivity::class.java).apply {
                            data = Uri.fromFile(LocalStorage.instance.imagePath(items[position].meta.id))
                            putExtra("artwork_id",items[position].meta.id)
                            putExtra("title",items[position].meta.name)
                            putExtra("collab_id",items[position].meta.collabId)
                            putExtra("parent_id",items[position].meta.parentId)
                        })
            }
            holder.binding.date.text = dateText(this@GalleryActivity, artwork.meta.modifiedDate)
            // For example, a 1024 by 1024 artwork shows as "1024 x 1024".
            holder.binding.dimensions.text = "${artwork.width} x ${artwork.height}"
            holder.binding.name.text = artwork.meta.name
        }
    }
}
