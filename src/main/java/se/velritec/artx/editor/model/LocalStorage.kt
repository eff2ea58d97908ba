/*
 * Persists artworks, brushes and palettes as files under the app's external files directory, and
 * keeps the selected brush and color in preferences. An artwork is a directory named by its
 * integer ID holding artwork.json, a layers folder of per-tile PNGs, a JPEG thumbnail, a merged
 * PNG and a mimetype file; a brush is a directory with brush.json and stamp.png; a palette is one
 * JSON file. Most public methods are synchronized on the shared instance, so saves, loads and
 * listings do not interleave. The async variants queue work on a single-thread executor and post
 * results to the main looper through handler. Saving an artwork collects immutable tile copies
 * with TileCollector, writes them in parallel with WriteTileTask, and waits on a latch before
 * broadcasting an EventBus event.
 */
package se.velritec.artx.editor.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import kotlin.math.min
import kotlin.math.round
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import se.velritec.artx.App
import se.velritec.artx.model.optJsonDate
import se.velritec.artx.model.optJsonString
import se.velritec.artx.utils.Bitmaps
import se.velritec.artx.utils.deleteRecursively
import se.velritec.artx.utils.fromHexColor
import se.velritec.artx.utils.toHexColor

/** Singleton object which is used to store and receive data to/from the local device drive. */
class LocalStorage private constructor() : PaletteStorage {
    private val ctx = App.ctx
    /**
     * Runs the callback-based loadArt and createArt variants one at a time, in the order they are
     * submitted.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Internal so LoadArtTask and CreateArtTask can post their results back to the main thread.
     */
    internal val handler = Handler(Looper.getMainLooper())
    /**
     * Pool sized to the CPU core count; only save(artwork) uses it, for parallel PNG encoding of
     * tiles.
     */
    private val tileWriterExecutor = Executors.newFixedThreadPool(
            Runtime.getRuntime().availableProcessors())

    /**
     * Resolved on every access; the !! throws if the platform returns no external files directory.
     */
    private val rootDir get() = ctx.getExternalFilesDir(null)!!
    /**
     * These folders are not created here; the save and create methods call mkdirs before writing.
     */
    private val artDir get() = File(rootDir, "art")
    private val brushDir get() = File(rootDir, "brushes")
    private val paletteDir get() = File(rootDir, "palettes")

    /**
     * Every entry in artDir is expected to have a numeric name, because toInt throws otherwise.
     * Empty directories are skipped, only metadata is loaded (no layers), unreadable artworks drop
     * out through mapNotNull, and a missing artDir gives an empty list.
     */
    @Synchronized
    fun list(): List<Artwork> {
        return artDir.list()?.mapNotNull {
            val isNotEmpty = File(artDir, it).list()?.isNotEmpty()
            if (isNotEmpty == true) {
                loadArt(it.toInt(), false)
            } else {
                null
            }
        }?.sortedWith(ArtworksNewestFirst()) ?: emptyList()
    }

    /**
     * Each subdirectory name is used as a brush ID; brushes that fail to load are left out.
     */
    @Synchronized
    fun listBrushes(): List<Brush>
            = brushDir.list()?.mapNotNull { loadBrush(it) } ?: Collections.emptyList()

    /**
     * Only builds the path; nothing checks that the file exists.
     */
    fun thumbPath(id: Int): File =  File(artDir, "$id/thumbnail.jpg")

    fun imagePath(id: Int): File = File(artDir, "$id/image.png")

    private fun artworkPath(id: Int) = File(artDir, id.toString())

    /** Writes the artwork and the tiles of all its layers into this storage and
     * waits until all tiles are written.
     * Sends a [ArtworkSaved] event upon completion. */
    @Synchronized
    fun save(artwork: Artwork) {
        // The elapsed time from here to the end of the tile writes is stored in artwork.saveTime.
        val t0 = System.currentTimeMillis()
        // Must run before the path is built, because saveJson assigns a fresh ID when the meta ID
        // is -1.
        saveJson(artwork, artDir)
        val path = File(artDir, artwork.meta.id.toString())
        val layerDir = File(path, "layers")

        // An artwork without layers gets no layers folder.
        if (artwork.layers.isNotEmpty())
            layerDir.mkdirs()

        for (layer in artwork.layers) {
            val dir = File(layerDir, layer.id.toString())
            dir.mkdir()

            val files = ArrayList<Pair<TileSpec, Bitmap>>()
            // The latch size is read from files right after this call returns, so only tiles
            // handed to the collector during layer.save are waited for.
            layer.save(TileCollector(files))

            // With zero tiles the latch starts at 0 and await returns at once. With 12 tiles, 12
            // tasks are queued and await returns after the 12th countDown.
            val latch = CountDownLatch(files.size)
            for (file in files) {
                val outFile = File(dir, "${file.first.id}.png")
                tileWriterExecutor.execute(WriteTileTask(outFile, file, latch))
            }
            // Layers are written one after another, and the instance lock stays held while each
            // layer's tiles are encoded.
            latch.await()

            Log.d("ArtX", "Wrote ${files.size} tiles(s), index=${artwork.actionIndex}")
        }

        artwork.saveTime = System.currentTimeMillis() - t0

        // Sent only after every tile of every layer has been written.
        broadcast(ArtworkSaved(artwork.meta.id))
    }

    /** Creates and saves a json file representing the overall artwork definition.
     * The json file is saved to the `artwork.json` file in the artwork directory.
     * If the artwork has no ID yet, it will be assigned a new unique ID. */
    private fun saveJson(artwork: Artwork, dir: File, updateModifiedTime: Boolean = true) {
        // -1 marks an unassigned ID. nextId scans the directory, so folders named 1 and 3 give ID
        // 4.
        if (artwork.meta.id == -1)
            artwork.meta = artwork.meta.copy(id = nextId(dir))

        val root = JSONObject()
        val meta = JSONObject()
        meta.put("id", artwork.meta.id)
        meta.put("name", artwork.meta.name)
        meta.put("created", artwork.meta.createdDate.time)
        // The only call in this class uses the default, so every save stamps the current time as
        // the modified date.
        meta.put("modified", (if (updateModifiedTime) Date() else artwork.meta.modifiedDate).time)
        // Putting a null value removes the key in org.json, so a null collab or parent ID leaves
        // no entry. Loading reads these two keys with optJsonString.
        meta.put("collab_id", artwork.meta.collabId)
        meta.put("parent_id", artwork.meta.parentId)
        root.put("meta", meta)

        root.put("width", artwork.width)
        root.put("height", artwork.height)
        root.put("background", artwork.bgColor.toHexColor())

        val layers = JSONArray()
        for (layer in artwork.layers) {
            val json = JSONObject()
            json.put("id", layer.id)
            json.put("posX", layer.posX)
            json.put("posY", layer.posY)
            json.put("width", layer.width)
            json.put("height", layer.height)
            json.put("scale", layer.scale)
            json.put("rotation", layer.rotation)
            json.put("visible", layer.visible)
            layers.put(json)
        }
        root.put("layers", layers)

        // Get path and create folder before saving art json.
        val path = File(dir, "${artwork.meta.id}")
        path.mkdirs()

        // Replaces any previous artwork.json; the output is indented by 2 spaces.
        File(path, "artwork.json").writeText(root.toString(2))
    }

    /** Saves a thumbnail and a merged image for the specified artwork. */
    @Synchronized
    fun savePreviews(artwork: Artwork) {
        // The full-size render is shared by the preview event, the thumbnail and the merged PNG.
        val artworkImage = Bitmaps.create(artwork.width, artwork.height)
        artwork.render(Canvas(artworkImage))
        broadcast(ArtworkPreviewCreated(artwork.meta.id, artworkImage))

        // Create thumbnail, ensure saving order with thumbnail preceding merged image.
        val scale = min(1f, 360f / min(artwork.width, artwork.height))
        val width = round(artwork.width*scale).toInt()
        val height = round(artwork.height*scale).toInt()
        val thumbBitmap = Bitmaps.createScaled(artworkImage, width, height)
        broadcast(ArtworkThumbCreated(artwork.meta.id, thumbBitmap))
        // The thumbnail is written synchronously, before the merged image is handed off, so it
        // always starts first. It relies on the artwork directory that saveJson created.
        FileOutputStream(thumbPath(artwork.meta.id)).use { fos ->
            if (! thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                Log.e("ArtX", "Failed to save thumb image for ${artwork.meta.id}")
                FirebaseCrashlytics.getInstance().recordException(RuntimeException("Failed to save art thumb"))
            }
        }

        // Save merged image.
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            FileOutputStream(imagePath(artwork.meta.id)).use { fos ->
                if (! artworkImage.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    Log.e("ArtX", "Failed to save merged image for ${artwork.meta.id}")
                    FirebaseCrashlytics.getInstance().recordException(RuntimeException("Failed to save art merged image"))
                }
            }
        }

        File(artworkPath(artwork.meta.id), "mimetype").writeText("image/artx")
    }

    /** Renames the specified artwork and stores it into this storage.
     * Sends a [ArtworkRenamed] event upon completion. */
    @Synchronized
    fun rename(artworkId: Int, newName: String) {
        // Rewrites only meta.name and leaves the modified date unchanged. readText throws if the
        // artwork has no JSON file.
        val path = File(artDir, "$artworkId")
        val file = File(path, "artwork.json")
        JSONObject(file.readText()).run {
            getJSONObject("meta").put("name", newName)
            file.writeText(toString(2))
        }

        broadcast(ArtworkRenamed(artworkId, newName))
    }

    /**
     * Loads the specified artwork and returns it to the caller, or null if it
     * can't be read. The layers and their image tile data are only loaded
     * if the [loadLayers] option is set.
     */
    @Synchronized
    fun loadArt(id: Int, loadLayers: Boolean = true): Artwork? {
        // Returns null when the directory or artwork.json is missing. Only JSONException is caught
        // below; other exceptions reach the caller.
        val path = File(artDir, "$id")
        if (! path.isDirectory)
            return null

        val file = File(path, "artwork.json")
        if (! file.isFile)
            return null

        try {
            val root = JSONObject(file.readText())
            val width = root.getInt("width")
            val height = root.getInt("height")
            val artwork = Artwork(width, height)

            if (root.has("background"))
                // Without a background key the Artwork default stays. A string that fromHexColor
                // cannot parse falls back to white.
                artwork.bgColor = root.getString("background").fromHexColor() ?: Color.WHITE

            val meta = root.getJSONObject("meta")
            val name = meta.getString("name")
            val created = meta.getLong("created")
            val modified = meta.getLong("modified")
            val collabId = optJsonString(meta, "collab_id")
            val parentId = optJsonString(meta, "parent_id")
            // The ID comes from the argument, which is the directory name, not from the stored
            // meta.id.
            artwork.meta = Artwork.Meta(id, name, Date(created), Date(modified), collabId, parentId)

            // Load layers associated with this drawing, the tile images are
            // read through a tile reader attached to each layer.
            if (loadLayers) {
                val layers = root.optJSONArray("layers")
                if (layers != null) {
                    for (index in 0 until layers.length()) {
                        val json = layers.getJSONObject(index)
                        // The layer ID must be stored as an integer, or the cast throws.
                        val layerId = json["id"] as Int

                        // Layer size falls back to the artwork size.
                        val layerWidth = json["width"] as? Int ?: width
                        val layerHeight = json["height"] as? Int ?: height
                        val layer = Layer(layerId, layerWidth, layerHeight)
                        layer.posX = json.optInt("posX", 0)
                        layer.posY = json.optInt("posY", 0)
                        layer.scale = json.optDouble("scale", 1.0).toFloat()
                        layer.rotation = json.optDouble("rotation", 0.0).toFloat()
                        layer.visible = json.optBoolean("visible", true)
                        artwork.layers.add(layer)
                    }
                }

                for (layer in artwork.layers) {
                    // Tiles are not read here. Each layer gets a reader that resolves
                    // layers/<layerId>/<tileId>.png on demand and returns null when the file is
                    // absent.
                    layer.load(object : TileReader {
                        override fun load(tile: TileSpec): Bitmap? {
                            val file = File(artworkPath(artwork.meta.id),
                                    "layers/${layer.id}/${tile.id}.png")

                            return if (file.exists()) BitmapFactory.decodeFile(file.absolutePath) else null
                        }
                    })
                }
            }

            return artwork
        } catch (ex: JSONException) {
            Log.e("artx", "Failed to read artwork file with ID $id", ex)
        }
        return null
    }

    /**
     * Loads with layers on the background executor and delivers the result, possibly null, on the
     * main thread.
     */
    fun loadArt(id: Int, result: (Artwork?) -> Unit) {
        executor.execute(LoadArtTask(this, id, result))
    }

    /** Creates a new art album and saves it to this storage. As a convenience,
     * the new artwork is returned to the caller.
     *  Sends a [ArtworkSaved] event upon completion, which holds the ID
     * of the newly created model. */
    @Synchronized
    fun createArt(width: Int, height: Int): Artwork {
        val artwork = Artwork(width, height)
        artDir.mkdirs()

        // Create new album and assign it a unique ID.
        artwork.meta = Artwork.Meta(nextId(artDir), "Art", Date(), Date())
        // A new artwork starts with one layer the size of the canvas.
        artwork.layers.add(Layer(artwork.nextLayerId(), width, height))
        artwork.actionIndex = -1
        // The nested call takes the same monitor, which is reentrant, so calling it while holding
        // the lock is allowed.
        save(artwork)
        return artwork
    }

    /**
     * The callback always gets a non-null artwork, but it runs on the main thread only after the
     * background save has finished.
     */
    fun createArt(width: Int, height: Int, result: (Artwork?) -> Unit) {
        executor.execute(CreateArtTask(this, width, height, result))
    }

    @Synchronized
    fun createArt(bitmap: Bitmap): Artwork {
        val artwork = Artwork(bitmap.width, bitmap.height)
        artDir.mkdirs()

        // Create new album and assign it a unique ID.
        artwork.meta = Artwork.Meta(nextId(artDir), "Art", Date(), Date())
        artwork.layers.add(Layer(artwork.nextLayerId(), bitmap))
        artwork.actionIndex = -1
        save(artwork)
        return artwork
    }

    /** Deletes the specified artwork and all its associated files and
     * folders from this storage. Sends a [ArtworkDeleted] event upon completion. */
    @Synchronized
    fun deleteArt(id: Int) {
        // Removes the artwork directory with its JSON, tiles and previews.
        deleteRecursively(File(artDir, id.toString()))
        broadcast(ArtworkDeleted(id))
    }

    @Synchronized
    fun save(brush: Brush) {
        brushDir.mkdirs()

        val json = JSONObject()
        json.put("name", brush.name)
        json.put("size", brush.size)
        json.put("spacing", brush.spacing)
        json.put("opacity", brush.opacity)
        json.put("flow", brush.flow)
        json.put("scatter", brush.scatter)
        json.put("angleJitter", brush.angleJitter)
        json.put("flowJitter", brush.flowJitter)
        json.put("sizeJitter", brush.sizeJitter)
        // Stored in lowercase; resolveBlendMode uppercases it again when the brush is loaded.
        json.put("stampBlendMode", brush.stampBlendMode.name.lowercase(Locale.US))

        // The brush ID is the directory name, so saving the same ID overwrites that brush.
        val dir = File(brushDir, brush.id)
        dir.mkdirs()
        File(dir, "brush.json").writeText(json.toString(2))
        FileOutputStream(File(dir, "stamp.png")).use {
            brush.stamp.compress(Bitmap.CompressFormat.PNG, 100, it)
        }

        broadcast(BrushSaved(brush.id))
    }

    @Synchronized
    fun loadBrush(id: String): Brush? {
        // A brush whose JSON, stamp or blend mode cannot be read is returned as null.
        val dir = File(brushDir, id)
        if (! dir.isDirectory)
            return null

        try {
            val file = File(dir, "brush.json")
            val json = JSONObject(file.readText())
            val brush = Brush(id)
            brush.name = json.optString("name", "Untitled")
            brush.stamp = BitmapFactory.decodeFile(File(dir, "stamp.png").path)
            // Each optDouble falls back to the value a fresh Brush already has, so missing keys
            // keep the constructor defaults.
            brush.size = json.optDouble("size", brush.size.toDouble()).toFloat()
            brush.spacing = json.optDouble("spacing", brush.spacing.toDouble()).toFloat()
            brush.opacity = json.optDouble("opacity", brush.opacity.toDouble()).toFloat()
            brush.flow = json.optDouble("flow", brush.flow.toDouble()).toFloat()
            brush.scatter = json.optDouble("scatter", brush.scatter.toDouble()).toFloat()
            brush.angleJitter = json.optDouble("angleJitter", brush.angleJitter.toDouble()).toFloat()
            brush.flowJitter = json.optDouble("flowJitter", brush.flowJitter.toDouble()).toFloat()
            brush.sizeJitter = json.optDouble("sizeJitter", brush.sizeJitter.toDouble()).toFloat()
            // A missing blend mode gives NORMAL. An unknown name makes valueOf throw, which is
            // caught below and discards the brush.
            brush.stampBlendMode = resolveBlendMode(optJsonString(json, "stampBlendMode"))
            // Brushes loaded from storage are always editable.
            brush.readOnly = false
            return brush
        } catch (e: Exception) {
            Log.e("artx", "Failed to load brush: $id", e)
        }

        return null
    }

    private fun resolveBlendMode(blendModeId: String?): BlendMode {
        return blendModeId?.let { BlendMode.valueOf(it.uppercase(Locale.US)) } ?: BlendMode.NORMAL
    }

    @Synchronized
    fun deleteBrush(id: String) {
        deleteRecursively(File(brushDir, id))
        broadcast(BrushDeleted(id))
    }

    @Synchronized
    override fun listPalettes(): List<Palette> = listOf(Palette.classic) + (paletteDir.list()
            ?.mapNotNull { loadPalette(it) } ?: emptyList())
            .sortedWith(PalettesOldestFirst())

    @Synchronized
    private fun loadPalette(id: String): Palette? {
        try {
            // The file name is the palette ID.
            val json = JSONObject(File(paletteDir, id).readText())
            val name = optJsonString(json, "name")
            // Without a created_date the palette is dated now.
            val date = optJsonDate(json, "created_date") ?: Date()
            val arr = json.getJSONArray("colors")
            var colors = intArrayOf()
            for (i in 0..arr.length()-1)
                // parseColor throws on a malformed entry, which drops the whole palette.
                colors += Color.parseColor(arr.getString(i))

            return Palette(id, name ?: "", date, colors, 0)
        } catch (e: Exception) {
            Log.e("artx", "Failed to load palette: $id", e)
        }

        return null
    }

    @Synchronized
    override fun save(palette: Palette) {
        paletteDir.mkdirs()

        val json = JSONObject()
        json.put("name", palette.name)
        // The creation time is stored in whole seconds, not milliseconds.
        json.put("created_date", palette.createdDate.time / 1000)

        val colors = JSONArray()
        for (color in palette.colors)
            colors.put(color.toHexColor())
        json.put("colors", colors)

        File(paletteDir, palette.id).writeText(json.toString(2))
    }

    @Synchronized
    override fun deletePalette(id: String) {
        // Unlike the artwork and brush deletes, this broadcasts no event.
        if (! File(paletteDir, id).delete())
            Log.w("artx", "Delete failed for palette $id")
    }

    fun setSelectedBrushId(id: String?) {
        // SharedPreferences treats a null string as a removal; apply writes the change in the
        // background.
        App.prefs.edit().putString("selected_brush", id).apply()
    }

    fun getSelectedBrushId(): String? = App.prefs.getString("selected_brush", null)

    fun setSelectedColor(color: Int?) {
        // A null color clears the stored selection.
        App.prefs.edit().putString("selected_color", color?.toHexColor()).apply()
    }

    fun getSelectedColor(): Int? = App.prefs.getString("selected_color", null)?.fromHexColor()

    /**
     * Names that are not numbers count as 0, and a missing or empty directory gives 1. Entries 2,
     * 7 and tmp give 8.
     */
    private fun nextId(dir: File): Int = (dir.list()?.map { it.toIntOrNull() ?: 0 }?.maxOrNull() ?: 0) + 1

    /**
     * Posts on the caller's thread; when subscribers receive the event depends on their EventBus
     * thread modes.
     */
    fun broadcast(event: Any) {
        EventBus.getDefault().post(event)
    }

    companion object {
        /**
         * The default lazy mode is synchronized, so every caller gets the single Holder.INSTANCE.
         */
        val instance: LocalStorage by lazy(InstanceInitializer)
    }

    internal object Holder { val INSTANCE = LocalStorage() }
}

/**
 * Gathers the tiles a layer emits during save so they can be encoded on the writer pool.
 */
internal class TileCollector(
    private val tiles: ArrayList<Pair<TileSpec, Bitmap>>
) : TileWriter {
    override fun write(tile: TileSpec, bitmap: Bitmap) {
        // keep an immutable copy of mutable bitmaps
        if (bitmap.isMutable) {
            tiles.add(Pair(tile, bitmap.copy(bitmap.config, false)))
        } else {
            tiles.add(Pair(tile, bitmap))
        }
    }
}

/**
 * Encodes one tile as a lossless PNG and signals the latch that save waits on.
 */
internal class WriteTileTask(
    private val tileFile: File,
    private val tile: Pair<TileSpec, Bitmap>,
    private val latch: CountDownLatch
) : Runnable {

    override fun run() {
        try {
            FileOutputStream(tileFile).use { out ->
                tile.second.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
        } finally {
            // Counting down in finally releases save's await even if encoding or opening the file
            // throws.
            latch.countDown()
        }
    }
}

/**
 * Runs the synchronous loadArt on the executor thread, then hands the result to the main thread.
 */
internal class LoadArtTask(
    private val storage: LocalStorage,
    private val id: Int,
    private val result: (Artwork?) -> Unit
) : Runnable {

    override fun run() {
        val artwork = storage.loadArt(id)
        storage.handler.post { result(artwork) }
    }
}

/**
 * Creates and saves a blank artwork off the main thread, then passes it to the callback on the
 * main thread.
 */
internal class CreateArtTask(
    private val storage: LocalStorage,
    private val width: Int,
    private val height: Int,
    private val result: (Artwork?) -> Unit
) : Runnable {

    override fun run() {
        val artwork = storage.createArt(width, height)
        storage.handler.post { result(artwork) }
    }
}

internal class ArtworksNewestFirst : Comparator<Artwork> {
    /**
     * The arguments are swapped, so later modified dates sort first.
     */
    override fun compare(a1: Artwork, a2: Artwork): Int =
        compareValues(a2.meta.modifiedDate, a1.meta.modifiedDate)
}

internal class PalettesOldestFirst : Comparator<Palette> {
    /**
     * Earlier creation dates sort first.
     */
    override fun compare(p1: Palette, p2: Palette): Int =
        compareValues(p1.createdDate, p2.createdDate)
}

/**
 * Supplies the lazy instance property with the object held in Holder.
 */
internal object InstanceInitializer : () -> LocalStorage {
    override fun invoke(): LocalStorage = LocalStorage.Holder.INSTANCE
}
