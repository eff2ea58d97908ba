/*
 * Shows one image full screen: it loads the intent's URI with Glide, fits it to the real display
 * size, and lets the user pinch-zoom and tap to hide or show the system UI and the action bar.
 * When the intent carries a positive artwork id, it also shows action buttons. These are wired to
 * the listener classes at the end of the file, which post the artwork, open it in the editor,
 * share, rename or delete the stored file. It also subscribes to EventBus so that a new preview
 * for that id replaces the shown picture. Saving always goes through outputStreamForSave. A local
 * artwork PNG is copied on an IO coroutine, while any other image is downloaded again with Fuel
 * straight into the stream, and ShowDownloadResult reports the outcome. Storage work runs on
 * Dispatchers.IO and switches back to Main for finishing, titles and toasts.
 */
package se.velritec.artx

import android.Manifest
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Parcelable
import android.provider.MediaStore
import android.text.InputType
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.github.kittinunf.fuel.Fuel

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.isSuccessful
import com.github.kittinunf.result.Result
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale

import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext

import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import se.velritec.artx.databinding.ActivityImageViewBinding
import se.velritec.artx.editor.EditorActivity
import se.velritec.artx.editor.model.ArtworkDeleted
import se.velritec.artx.editor.model.ArtworkPreviewCreated
import se.velritec.artx.editor.model.LocalStorage
import se.velritec.artx.model.Image
import se.velritec.artx.utils.copy

class ImageViewActivity : ThemedActivity() {

    /**
     * Internal so that ShowDownloadResult, outside the class, can hide the progress bar when a
     * download ends.
     */
    internal lateinit var binding: ActivityImageViewBinding
    /**
     * Set only when the intent's artwork id is positive. Null means a non-artwork image, which
     * changes the source saveToDevice uses and makes preview events be ignored.
     */
    internal var artworkId: Int? = null
    /**
     * Whether the action bar and action buttons are meant to be shown. toggle() reads it, and only
     * hide() and show() change it.
     */
    private var mVisible: Boolean = false
    /**
     * Runs the delayed second half of hide() and show(). Each of those cancels the other's pending
     * runnable, so quick taps cannot leave the bars in a mixed state.
     */
    private val mHideHandler = Handler()
    private var fileName: String? = null
    private var fileType: String? = null
    /**
     * False unless the intent sets it. It then turns off both Glide's disk cache and its memory
     * cache for this load.
     */
    private var useCache: Boolean = false
    /**
     * Optional metadata for the image. It decides the texture-size downscale and whether the
     * details menu item is added.
     */
    private var image: Image? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = intent.getStringExtra(TITLE_EXTRA)
        fileName = intent.getStringExtra(FILE_NAME_EXTRA)
        fileType = intent.getStringExtra(FILE_TYPE_EXTRA)
        useCache = intent.getBooleanExtra(USE_IMAGE_CACHE, false)
        // The safe cast turns a parcelable of another type into null instead of throwing.
        image = intent.getParcelableExtra<Parcelable>(IMAGE) as? Image

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        // Translucent bars let the image draw under them, which is why resetZoom fits to the real
        // display size rather than to the view.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

        binding = ActivityImageViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setBackgroundDrawable(null)

        mVisible = true

        // Kept as a var because the size check below may replace it with an override request.
        var builder = Glide.with(this)
                .load(intent.data)
                .diskCacheStrategy(if (useCache) DiskCacheStrategy.AUTOMATIC else DiskCacheStrategy.NONE)
                .skipMemoryCache(!useCache)
        // Downscales images that exceed the GPU limit. For example, with maxSize 4096, a 6000x3000
        // image is requested at 4096x4096 with centerInside, so it arrives as 4096x2048 with its
        // aspect ratio kept.
        image?.let { info ->
            val maxSize = getMaxTextureSize()
            if (info.width > maxSize || info.height > maxSize) {
                builder = builder.override(maxSize).centerInside()
            }
        }
        // A custom target is used instead of loading straight into the ImageView, so the code can
        // start GIFs and refit the zoom once the drawable is in place.
        builder.into(object : CustomTarget<Drawable>() {
            override fun onLoadCleared(placeholder: Drawable?) {}
            override fun onLoadFailed(errorDrawable: Drawable?) {
                binding.progress.visibility = View.GONE
                Toast.makeText(this@ImageViewActivity, R.string.error_load_image_failed, Toast.LENGTH_LONG).show()
            }
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                binding.progress.visibility = View.GONE
                binding.image.setImageDrawable(resource)

                (resource as? GifDrawable)?.start()
                // Must come after setImageDrawable, because resetZoom reads the ImageView's
                // current drawable for its intrinsic size.
                resetZoom()
            }
        })

        binding.image.setOnClickListener { toggle() }
        // Returns true only while ZoomHandler consumes the event. Single-finger events fall
        // through to the view's own handling, so a tap reaches the click listener and toggles the
        // UI. The ACTION_UP that ends a pinch is still consumed, so lifting the fingers does not
        // toggle.
        binding.image.setOnTouchListener { _, event ->
            if (zoomHandler.process(event)) {
                binding.image.imageMatrix = zoomHandler.transform
                true
            } else {
                false
            }
        }

        // The default 0 and any negative id are treated as "not an artwork", which hides the
        // action buttons.
        val id = intent.getIntExtra(ARTWORK_ID_EXTRA, 0)
        if (id > 0) {
            artworkId = id
            binding.actions.visibility = View.VISIBLE
            binding.share.setOnClickListener(OpenPostEditor(id, this))
            binding.edit.setOnClickListener(OpenInEditor(id, this))
            binding.more.setOnClickListener { showOptions() }

            // Registers only for artworks, since preview events are matched against artworkId.
            EventBus.getDefault().register(this)
        } else {
            binding.actions.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The details item appears only when the metadata allows download. The save item needs a
        // file-name extra, and ALLOW_SAVE defaults to true when it is absent.
        image?.let { info ->
            if (info.allowDownload) {
                val item = menu.add(R.string.image_details)
                item.setIcon(R.drawable.ic_info_24dp)
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                item.setOnMenuItemClickListener {
                    showDetails()
                    true
                }
            }
        }

        if (intent.hasExtra(FILE_NAME_EXTRA) && intent.getBooleanExtra(ALLOW_SAVE, true)) {
            val item = menu.add(R.string.save_to_device)
            item.setIcon(R.drawable.ic_save_24)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            item.setOnMenuItemClickListener {
                // Before Android 10 the permission is requested first. On a grant,
                // onRequestPermissionsResult calls saveToDevice itself.
                if (checkPermission()) {
                    saveToDevice()
                } else {
                    requestPermission()
                }
                true
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Formats the size in decimal units with integer division for KB. For example, 2_500_000 gives
     * "2.5 MB", 45_678 gives "45 KB" and 999 gives "999 B". Nothing is shown without metadata.
     */
    private fun showDetails() {
        image?.let { info ->
            val mimeTypeLabel = info.mimeType.uppercase(Locale.getDefault())
            val sizeLabel = when {
                info.size >= 1_000_000 -> "%.1f MB".format(info.size / 1_000_000f)
                info.size >= 1_000 -> "%d KB".format(info.size / 1_000)
                else -> "%d B".format(info.size)
            }
            // For example, width 1920, height 1080 and mimeType "jpeg" give "1920 x 1080 (JPEG)".
            val dimensionsLabel = "${info.width} x ${info.height} ($mimeTypeLabel)"

            AlertDialog.Builder(this)
                    .setTitle("Image details")
                    .setMessage("$dimensionsLabel\n$sizeLabel")
                    .setNeutralButton(android.R.string.ok, null)
                    .show()
        }
    }

    /**
     * Returns the stream to write plus a File. The File is present only on the pre-Android-10
     * path, and callers use it to decide whether to run the media scanner. On Android 10 and later
     * a MediaStore row is created under Pictures/<app name>. If the insert returns null, the
     * stream is null and callers skip the save.
     */
    internal fun outputStreamForSave(name: String, mimeType: String): Pair<OutputStream?, File?> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}${File.separator}${getString(R.string.app_name)}")
            val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            return Pair((if (uri == null) null else contentResolver.openOutputStream(uri)), null)
        } else {
            @Suppress("DEPRECATION")
            val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name))
            folder.mkdirs()
            // Same Pictures/<app name> folder as the MediaStore path. outputStream() throws if the
            // file cannot be opened, for example when mkdirs failed.
            val outputFile = File(folder, name)
            return Pair(outputFile.outputStream(), outputFile)
        }
    }

    /**
     * Chooses the source by artworkId. An artwork copies its local file, but only when it exists
     * and has a png extension, and does nothing otherwise. Any other image is downloaded again
     * from the intent URI and needs a file type.
     */
    private fun saveToDevice() {
        artworkId?.let { id ->
            val image = LocalStorage.instance.imagePath(id)
            if (image.exists()) {
                val type = image.extension.lowercase(Locale.US)
                if (type == "png") {
                    GlobalScope.launch(Dispatchers.IO, block = SaveLocalImage(image, this))
                }
            }
        } ?: fileType?.let { fileType ->
            val name = fileName?.let { "$it.$fileType" } ?: (System.currentTimeMillis().toString() + ".$fileType")
            binding.progress.visibility = View.VISIBLE

            val pair = outputStreamForSave(name, "image/$fileType")
            // Fuel writes the response body into the stream through DownloadToStream.
            // ShowDownloadResult then hides the progress bar and reports.
            pair.first?.let { target ->
                Fuel
                        .download(intent.data.toString())
                        .streamDestination(DownloadToStream(target))
                        .response(ShowDownloadResult(this, pair, name, this@ImageViewActivity))
            }
        }
    }

    /**
     * Used only for files written directly to public storage, so they get indexed. Any exception
     * is logged and dropped.
     */
    internal fun invokeMediaScanner(file: File) {
        try {
            MediaScannerConnection.scanFile(this, arrayOf(file.absolutePath), null, LogMediaScanDone)
        } catch (e: Exception) {
            Log.d("artx", "Medias scanner failed")
        }
    }

    /**
     * Shared by the touch listener, which applies it after each consumed event, and resetZoom,
     * which refits it.
     */
    private val zoomHandler = ZoomHandler()

    /**
     * Turns two-finger gestures into an image matrix. Each ACTION_POINTER_DOWN snapshots the
     * current matrix and the two finger positions. Every later multi-finger event rebuilds the
     * matrix from that snapshot, so the scale does not compound across events.
     */
    class ZoomHandler {

        // Set by any event with two or more pointers. Cleared only by a single-pointer ACTION_UP.
        private var isActive: Boolean = false
        private val startMatrix = Matrix()
        private val startPoint0 = PointF()
        private val startPoint1 = PointF()
        private var startDistance: Float = 0f
        private var startAngle: Float = 0f

        var transform = Matrix()

        fun process(event: MotionEvent): Boolean {
            // A lone finger is consumed only while a pinch is still active, for example the finger
            // left after lifting one.
            if (event.pointerCount < 2) {
                val retVal = isActive
                if (event.action == MotionEvent.ACTION_UP) {
                    isActive = false
                }
                return retVal
            }

            isActive = true

            val x0 = event.getX(0)
            val y0 = event.getY(0)
            val x1 = event.getX(1)
            val y1 = event.getY(1)

            // actionMasked is needed because pointer-down events carry the pointer index in their
            // action bits. Any extra finger landing also re-baselines using pointers 0 and 1.
            if (event.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                startPoint0.set(x0, y0)
                startPoint1.set(x1, y1)
                startDistance = hypot((x1 - x0).toDouble(), (y1 - y0).toDouble()).toFloat()
                startAngle = atan2((y1 - y0).toDouble(), (x1 - x0).toDouble()).toFloat()
                startMatrix.set(transform)
                return true
            }

            // Starts from the snapshot every time, so the current scale is relative to where the
            // fingers began.
            transform.set(startMatrix)

            // Moves finger 0's start point to the origin, scales there, then places it at finger
            // 0's current position, so the content under that finger stays under it. For example,
            // a start distance of 100 and a current distance of 150 give scale 1.5 around finger
            // 0.
            transform.postTranslate(-startPoint0.x, -startPoint0.y)

            val currentDistance = hypot((x1 - x0).toDouble(), (y1 - y0).toDouble()).toFloat()
            val scale = currentDistance / startDistance
            transform.postScale(scale, scale)

            transform.postTranslate(x0, y0)

            return true
        }

        // Fit-center scaling with the smaller ratio, centered on the other axis, which also
        // enlarges small images. For example, a 2000x1000 image in a 1080x2340 container gives
        // wScale 0.54 and hScale 2.34. The scale is 0.54, the height becomes 540 and the y offset
        // is (2340-540)/2 = 900.
        fun reset(width: Int, height: Int, containerWidth: Int, containerHeight: Int) {
            val wScale = containerWidth.toFloat() / width
            val hScale = containerHeight.toFloat() / height

            if (wScale < hScale) {
                transform.setScale(wScale, wScale)
                transform.postTranslate(0f, (containerHeight - wScale * height) / 2)
            } else {
                transform.setScale(hScale, hScale)
                transform.postTranslate((containerWidth - hScale * width) / 2, 0f)
            }
        }
    }

    /**
     * Asks EGL for the number of configs with a null list, fetches them, and keeps the largest
     * EGL_MAX_PBUFFER_WIDTH any config reports. The display is terminated afterwards. The result
     * is never below 2048, which is also what comes back when every config reports 0.
     */
    fun getMaxTextureSize(): Int {
        val egl = EGLContext.getEGL() as EGL10
        val display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
        egl.eglInitialize(display, IntArray(2))

        val totalConfigurations = IntArray(1)
        egl.eglGetConfigs(display, null, 0, totalConfigurations)

        val configurationsList = arrayOfNulls<EGLConfig>(totalConfigurations[0])
        egl.eglGetConfigs(display, configurationsList, totalConfigurations[0], totalConfigurations)

        var maxTextureSize = 0
        val textureSize = IntArray(1)
        for (i in 0 until totalConfigurations[0]) {
            egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize)
            if (maxTextureSize < textureSize[0]) {
                maxTextureSize = textureSize[0]
            }
        }

        egl.eglTerminate(display)
        return max(maxTextureSize, 2048)
    }

    /**
     * Uses the real display metrics, including the area under the bars, as the container. It does
     * nothing while no drawable is set, for example before loading finishes.
     */
    private fun resetZoom() {
        binding.image.drawable?.let { drawable ->
            val metrics = DisplayMetrics()

            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getRealMetrics(metrics)

            zoomHandler.reset(drawable.intrinsicWidth, drawable.intrinsicHeight, metrics.widthPixels, metrics.heightPixels)
            binding.image.imageMatrix = zoomHandler.transform
        }
    }

    /**
     * Delivered on the main thread. Only previews for this activity's artwork replace the image,
     * and the matrix is refit for the new bitmap size.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onArtworkPreviewCreated(event: ArtworkPreviewCreated) {
        val id = event.artworkId
        if (artworkId != null && id == artworkId) {
            binding.image.setImageBitmap(event.preview)
            resetZoom()
        }
    }

    /**
     * DeleteArtwork switches to Main itself to finish this activity after the delete.
     */
    internal suspend fun delete(id: Int) {
        withContext(Dispatchers.IO, DeleteArtwork(this, id))
    }

    /**
     * Only the positive button starts the deletion. Cancel or dismissing the dialog leaves the
     * artwork untouched.
     */
    private fun confirmDelete(id: Int) {
        AlertDialog.Builder(this)
                .setMessage(R.string.delete_confirm)
                .setPositiveButton(R.string.delete, DeleteArtworkOnConfirm(this, id))
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(true)
                .show()
    }

    /**
     * Sends the local file as a content URI from FileProvider. getUriForFile throws if the file
     * lies outside the paths configured for that authority.
     */
    private fun share(id: Int) {
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "image/png"
            val file = LocalStorage.instance.imagePath(id)
            putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this@ImageViewActivity, "se.velritec.fileprovider", file))
        }
        startActivity(Intent.createChooser(intent, getString(R.string.share)))
    }

    internal suspend fun rename(id: Int, name: String) {
        withContext(Dispatchers.IO, RenameArtwork(this, id, name))
    }

    /**
     * The padding is 16dp converted to pixels, for example 44 px at density 2.75. The field starts
     * empty, and RenameArtworkOnConfirm ignores blank input.
     */
    private fun startRename(id: Int) {
        val padding = (16 * resources.displayMetrics.density).toInt()
        val nameView = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            hint = getString(R.string.name_hint)
            setPadding(padding, padding, padding, padding)
        }

        AlertDialog.Builder(this)
                .setView(nameView)
                .setPositiveButton(R.string.rename, RenameArtworkOnConfirm(this, nameView, id))
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(true)
                .show()
    }

    /**
     * Every item returns true. Save follows the same permission route as the toolbar save item.
     */
    private fun showOptions() {
        val popupMenu = PopupMenu(this, binding.more)
        popupMenu.inflate(R.menu.artwork_view_options)

        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.delete -> artworkId?.let { confirmDelete(it) }
                R.id.share -> artworkId?.let { share(it) }
                R.id.save -> {
                    if (checkPermission()) {
                        saveToDevice()
                    } else {
                        requestPermission()
                    }
                }
                R.id.rename -> artworkId?.let { startRename(it) }
            }
            true
        }
        popupMenu.show()
    }

    private fun toggle() {
        if (mVisible) {
            hide()
        } else {
            show()
        }
    }

    /**
     * The action bar hides at once, and the buttons become INVISIBLE so the layout keeps their
     * space. The system bars go away UI_ANIMATION_DELAY ms later, and a pending show runnable is
     * cancelled first so it cannot bring the bar back.
     */
    private fun hide() {
        supportActionBar?.hide()
        if (intent.hasExtra(ARTWORK_ID_EXTRA)) {
            binding.actions.visibility = View.INVISIBLE
        }
        mVisible = false

        mHideHandler.removeCallbacks(mShowPart2Runnable)
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY.toLong())
    }

    /**
     * Immersive sticky mode, so bars revealed by a swipe hide again on their own.
     */
    private val mHidePart2Runnable = Runnable {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    private val mShowPart2Runnable = Runnable {
        supportActionBar?.show()
    }

    private fun show() {
        // The layout flags stay set so the image does not shift when the bars return. The action
        // bar reappears after the delay.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        if (intent.hasExtra(ARTWORK_ID_EXTRA)) {
            binding.actions.visibility = View.VISIBLE
        }
        mVisible = true

        mHideHandler.removeCallbacks(mHidePart2Runnable)
        mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY.toLong())
    }

    // From Android 10 the image goes into MediaStore, which needs no storage permission (nor can it be granted, see the manifest)
    private fun checkPermission(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    /**
     * A toast explains the request when the system says a rationale is due. Request code 1 is
     * matched in onRequestPermissionsResult.
     */
    private fun requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, R.string.permission_prompt_read_external, Toast.LENGTH_LONG).show()
        }
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
    }

    /**
     * Only code 1 is handled. A grant re-runs the save that triggered the request, and a denial
     * just logs.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("value", "Permission granted to read external storage")
                saveToDevice()
            } else {
                Log.w("value", "Permission denied to read external storage")
            }
        }
    }

    /**
     * Intent extra keys. OpenPostEditor and OpenInEditor use the same key strings as literals.
     */
    companion object {
        const val TITLE_EXTRA = "title"
        const val FILE_NAME_EXTRA = "file_name"
        const val ARTWORK_ID_EXTRA = "artwork_id"
        const val COLLAB_ID = "collab_id"
        const val PARENT_ID = "parent_id"
        const val FILE_TYPE_EXTRA = "file_type"
        const val USE_IMAGE_CACHE = "use_cache"
        const val ALLOW_SAVE = "allow_save"
        const val IMAGE = "image"
        /**
         * Milliseconds between the immediate and the delayed half of hide() and show().
         */
        private const val UI_ANIMATION_DELAY = 300

        /**
         * Prefers the original URI with the image's own MIME subtype as the file type, and
         * otherwise uses the large URI typed as "jpeg". Caching is on and saving follows
         * allowDownload. No artwork id is set, so the action buttons stay hidden.
         */
        fun start(ctx: Context, image: Image, fileName: String) {
            val intent = Intent(ctx, ImageViewActivity::class.java)
            val mimeType = when {
                image.originalUri != null -> {
                    intent.data = image.originalUri
                    image.mimeType
                }
                else -> {
                    intent.data = image.largeUri
                    "jpeg"
                }
            }
            intent.putExtra(FILE_NAME_EXTRA, fileName)
            intent.putExtra(FILE_TYPE_EXTRA, mimeType)
            intent.putExtra(ALLOW_SAVE, image.allowDownload)
            intent.putExtra(USE_IMAGE_CACHE, true)
            intent.putExtra(IMAGE, image)
            ctx.startActivity(intent)
        }
    }
}

/**
 * Hands the local artwork file to PostEditorActivity as a file URI. The collab and parent ids are
 * forwarded from the launching intent, and they are null when absent.
 */
private class OpenPostEditor(
    private val artworkId: Int,
    private val activity: ImageViewActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        val intent = Intent(activity, PostEditorActivity::class.java)
        intent.putExtra(
            Intent.EXTRA_STREAM,
            Uri.fromFile(LocalStorage.instance.imagePath(artworkId))
        )
        intent.putExtra("collab_id", activity.intent.getStringExtra("collab_id"))
        intent.putExtra("parent_id", activity.intent.getStringExtra("parent_id"))
        activity.startActivity(intent)
    }
}

/**
 * Opens EditorActivity on the same artwork id.
 */
private class OpenInEditor(
    private val artworkId: Int,
    val activity: ImageViewActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        val intent = Intent(activity, EditorActivity::class.java)
        intent.putExtra("artwork_id", artworkId)
        activity.startActivity(intent)
    }
}

/**
 * Runs on Dispatchers.IO. It copies the PNG to a new timestamped file, for example
 * artwork-<millis>.png, and scans it when a File was returned. The toast is shown from a Main
 * coroutine. Nothing happens when no stream could be opened.
 */
private class SaveLocalImage(
    private val imageFile: File,
    private val activity: ImageViewActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val filename = "artwork-${System.currentTimeMillis()}.png"
        val out = activity.outputStreamForSave(filename, "image/png")
        if (out.first != null) {
            copy(imageFile.inputStream(), out.first!!)
            out.second?.let { activity.invokeMediaScanner(it) }
            GlobalScope.launch(Dispatchers.Main) {
                Toast.makeText(
                    activity,
                    activity.getString(R.string.image_saved_as, filename),
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        }
    }
}

/**
 * Maps responses to download output stream.
 *
 * @param outputStream The download output stream.
 */
private class DownloadToStream(
    private val outputStream: OutputStream
) : Function2<Response, Request, Pair<OutputStream, () -> InputStream>> {
    /**
     * Returns the stream given at construction as the download destination. The paired
     * input-stream supplier throws IllegalStateException through error() if it is invoked.
     */
    override fun invoke(
        response: Response,
        request: Request
    ): Pair<OutputStream, () -> InputStream> {
        return outputStream to { error("Not supported") }
    }
}

/**
 * Response handler for the non-artwork download. In this file, activity and toastContext are the
 * same instance.
 */
private class ShowDownloadResult(
    private val activity: ImageViewActivity,
    private val output: Pair<OutputStream?, File?>,
    private val title: String,
    private val toastContext: ImageViewActivity
) : (Request, Response, Result<ByteArray, FuelError>) -> Unit {

    override fun invoke(
        request: Request,
        response: Response,
        result: Result<ByteArray, FuelError>
    ) {
        // The File exists only on the pre-Android-10 path. The scan is launched whether or not the
        // download succeeded.
        if (output.second != null) {
            GlobalScope.launch(Dispatchers.IO) {
                activity.invokeMediaScanner(output.second!!)
            }
        }
        // Hides the progress bar that saveToDevice showed before starting the download.
        activity.binding.progress.visibility = View.GONE
        // The toast depends only on the HTTP status, and the title is the file name chosen in
        // saveToDevice.
        if (response.isSuccessful) {
            Toast.makeText(
                toastContext,
                activity.getString(
                    R.string.image_saved_as,
                    title
                ),
                Toast.LENGTH_LONG
            ).show()
        } else {
            Toast.makeText(toastContext, R.string.error_save_image_failed, Toast.LENGTH_LONG)
                .show()
        }
    }
}

/**
 * A stateless singleton, so one instance serves every scan. It only logs completion.
 */
private object LogMediaScanDone : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        Log.d("artx", "Media scanner done")
    }
}

/**
 * Deletes the stored artwork, then closes the viewer and broadcasts ArtworkDeleted with the same
 * id.
 */
private class DeleteArtwork(
    private val activity: ImageViewActivity,
    private val artworkId: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        LocalStorage.instance.deleteArt(artworkId)
        // Closing the activity and notifying listeners must happen on the main thread
        withContext(Dispatchers.Main) {
            activity.finish()
            LocalStorage.instance.broadcast(ArtworkDeleted(artworkId))
        }
    }
}

/**
 * Launched without a dispatcher; delete() then switches to Dispatchers.IO for the storage work.
 */
private class DeleteArtworkOnConfirm(
    val activity: ImageViewActivity,
    private val artworkId: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        GlobalScope.launch { activity.delete(artworkId) }
    }
}

/**
 * Renames in storage first, then shows the new name as the activity title.
 */
private class RenameArtwork(
    private val activity: ImageViewActivity,
    private val artworkId: Int,
    private val newName: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        LocalStorage.instance.rename(artworkId, newName)
        // The title can only be updated on the main thread
        withContext(Dispatchers.Main) {
            activity.title = newName
        }
    }
}

/**
 * Renames artwork when click is registered.
 *
 * @param activity The activity that renames the artwork.
 * @param editText Edit text for drawing title.
 * @param artworkId The artwork ID.
 */
private class RenameArtworkOnConfirm(
    private val activity: ImageViewActivity,
    private val editText: EditText,
    private val artworkId: Int
) : DialogInterface.OnClickListener {
    /**
     * Blank input such as "   " is ignored, though the dialog still closes. Otherwise the text is
     * stored as typed, surrounding spaces included.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val title = editText.text
        if (title.isBlank()) {
            return
        }
        GlobalScope.launch {
            val newTitle = editText.text.toString()
            activity.rename(artworkId, newTitle)
        }
    }
}
